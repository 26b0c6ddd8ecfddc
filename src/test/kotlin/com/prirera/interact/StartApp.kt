/*
 * Runs the app's first screens and prints their visible text as an indented tree. It starts a
 * TenantServer, signed in as the user named in the signedIn system property if one is given. It
 * runs LauncherActivity until that activity starts another one, then builds the started activity
 * from the same intent. Finally it lets the screen load before walking its view hierarchy.
 */
package com.prirera.interact

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirera.interact.activities.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric against the stand-in tenant server and prints what the screen shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false  (add -DsignedIn=alice to start signed in)
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = TestTenant.start(System.getProperty("signedIn"))
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        TestTenant.idleUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        val next = shadowOf(launcher).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(type, next).setup().visible().get()
        // Three rounds of half a second, each followed by idling, let loads that start one after
        // another finish; a condition of true makes each idleUntil a single idle pass.
        repeat(3) {
            Thread.sleep(500)
            TestTenant.idleUntil { true }
        }
        println("== " + type.simpleName)
        show(screen.window.decorView, "")
        server.shutdown()
    }

    private fun show(view: View, indent: String) {
        // A hidden view hides its whole subtree. Only non-blank TextViews are printed, and each
        // level of children is indented two more spaces.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.javaClass.simpleName + ": " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
