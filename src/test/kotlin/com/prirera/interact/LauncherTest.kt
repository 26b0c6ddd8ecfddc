/*
 * Checks that a fresh launch with nobody signed in sends GET /v2/info to the tenant as its first
 * request and then starts LoginOptionsActivity.
 */
package com.prirera.interact

import com.prirera.interact.activities.LauncherActivity
import com.prirera.interact.activities.LoginOptionsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun launcherLoadsTheTenantAndOpensTheLoginOptions() {
        val server = TestTenant.start()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Waits on real time because the info request is answered on a network thread; peek leaves
        // the started intent in place for the next line.
        TestTenant.idleUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        assertEquals(LoginOptionsActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertEquals("GET /v2/info", server.received.first())
        server.shutdown()
    }
}
