/*
 * An activity's own getIntent already satisfies the first member; openDrawer must be implemented.
 */
package com.prirera.interact.activities

import android.content.Intent

/** What BlogPostExpandedPresenter needs from the screen that hosts it. */
interface IBlogPostExpandedActivity {
    fun getIntent(): Intent

    fun openDrawer(gravity: Int)
}
