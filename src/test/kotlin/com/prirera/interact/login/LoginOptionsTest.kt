/*
 * Checks how the login options screen builds its buttons from tenant settings held by the stub
 * login routes, and where each button leads. Tenant fields are set after the server starts but
 * before the launcher loads the tenant, so the screen is built from them. Each tap is read back as
 * the intent the screen started.
 */
package com.prirera.interact.login

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.MagicLinksActivity
import com.prirera.interact.login.magiclinks.MagicLinkState
import com.prirera.interact.stubs.LoginRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginOptionsTest {

    @Test
    fun optionsListSortedProvidersMagicLinksAndLinkAndEachTapOpensItsWay() {
        val server = TestTenant.start()
        LoginRoutes.tenant.apply {
            // The three providers are added out of order, and one has a name made only of a space
            // and a tab. The expected button list leaves that one out.
            samlProviders += listOf("p2" to "Zeta", "p1" to "Alpha", "p3" to " \t")
            enableEmailAuthentication = true
            enableSmsAuthentication = true
            loginScreenLinkText = "Help"
            loginScreenLinkUrl = "https://help.example.com/"
        }
        val options = LoginFlow.openLoginOptions()
        // Every child of the frame is cast to Button, so any other kind of child fails the test
        // here.
        val buttons = options.findViewById<LinearLayout>(R.id.frame).let { frame -> (0 until frame.childCount).map { frame.getChildAt(it) as Button } }
        // The order is a leading SSO button, the providers sorted by name, then email and SMS.
        // Alpha comes before Zeta even though their ids run p2 then p1, and the link text is never
        // among the buttons.
        assertEquals(listOf("Sign in with SSO", "Alpha", "Zeta", "Sign in via email", "Sign in via SMS"), buttons.map { it.text.toString() })
        // performClick runs the listener at once, so the started intent can be taken straight
        // after the click.
        fun tap(view: View): Intent = view.performClick().let { shadowOf(options).nextStartedActivity }

        // Index 1 is Alpha, whose id is p1, so the view intent must end in that provider's sign-in
        // path.
        val saml = tap(buttons[1])
        assertEquals(Intent.ACTION_VIEW, saml.action)
        assertTrue(saml.dataString!!.endsWith("/saml/signin/p1"))
        // Both magic link buttons open the same screen and differ only in the serializable state
        // extra.
        assertEquals(MagicLinkState.Email, tap(buttons[3]).getSerializableExtra(MagicLinksActivity.STATE))
        assertEquals(MagicLinkState.Sms, tap(buttons[4]).getSerializableExtra(MagicLinksActivity.STATE))
        assertEquals(LocalLoginActivity::class.java.name, tap(options.findViewById(R.id.loginoptions_localLogin)).component!!.className)
        assertEquals("https://help.example.com/", tap(options.findViewById(R.id.login_options_link)).dataString)

        LoginFlow.upButton(options).performClick()
        assertTrue(options.isFinishing)
        server.shutdown()
    }

    @Test
    fun tenantLockedToSsoKeepsTheScreenOnBackAndBlankLinkUrlHidesTheLink() {
        val server = TestTenant.start()
        LoginRoutes.tenant.apply {
            // With the tenant locked to SSO, the frame must end up with no children at all.
            lockedToSso = true
            loginScreenLinkText = "Help"
            // A URL made only of spaces must hide the link even though the link text is set.
            loginScreenLinkUrl = "  "
        }
        val options = LoginFlow.openLoginOptions()
        assertEquals(View.GONE, options.findViewById<View>(R.id.login_options_link).visibility)
        assertEquals(0, options.findViewById<LinearLayout>(R.id.frame).childCount)
        // There is no navigation icon, so there is no up arrow. Back then moves the task behind
        // other tasks instead of finishing the screen.
        assertEquals(null, options.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        options.onBackPressed()
        assertTrue(shadowOf(options).isTaskMovedToBack)
        assertFalse(options.isFinishing)
        server.shutdown()
    }
}
