/*
 * Helpers shared by the login tests for stepping from screen to screen. Each screen is built only
 * after the one before it has asked to start it, using that exact intent so its extras and flags
 * carry over.
 */
package com.prirera.interact.login

import android.app.Activity
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.LauncherActivity
import com.prirera.interact.activities.LoginOptionsActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The login tests' way in: the launcher loads the tenant and opens the login options. */
object LoginFlow {

    fun openLoginOptions(): LoginOptionsActivity = next(Robolectric.buildActivity(LauncherActivity::class.java).setup().get())

    /** Waits for the activity to start the next screen, and starts that screen. */
    fun <T : Activity> next(from: Activity): T {
        TestTenant.idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        // Taking the intent removes it from the queue, so a second call on the same activity waits
        // for a newer start.
        val intent = shadowOf(from).nextStartedActivity
        // The class named in the intent is loaded by reflection, so the cast to T is unchecked. A
        // caller expecting a different screen fails where it uses the result, not here.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /** The toolbar's up arrow. */
    fun upButton(screen: Activity): View = screen.findViewById<Toolbar>(R.id.toolbar).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) }.single { it is ImageButton } }
}
