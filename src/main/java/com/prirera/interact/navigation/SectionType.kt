/*
 * A navigation target that holds a fixed url and an optional display title that callers may
 * change.
 */
package com.prirera.interact.navigation

import android.content.Context

/** A kind of section target, opened by navigate. */
abstract class SectionType(val url: String) {
    var title: String? = null

    abstract fun navigate(context: Context)
}
