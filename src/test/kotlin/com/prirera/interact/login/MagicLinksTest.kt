/*
 * Exercises the screen that requests a sign-in link by email or SMS, in both ways it can be
 * started. One is from the options, with a state extra naming the channel; the other is from a
 * view intent carrying the link itself. The stub login routes record each destination together
 * with the link sent to it, which lets a test open that link the way the app would receive it.
 * Popups report the outcome, and the send button stays disabled until the popup for that request
 * appears.
 */
package com.prirera.interact.login

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.HomeActivity
import com.prirera.interact.activities.MagicLinksActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.login.magiclinks.MagicLinkState
import com.prirera.interact.stubs.LoginRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MagicLinksTest {

    /**
     * These shorthands type into a field and find the send button, looking the views up again on
     * every use.
     */
    private fun MagicLinksActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private val MagicLinksActivity.send get() = findViewById<Button>(R.id.magic_links_send)

    /** Waits for a popup, closes it and returns its message. */
    private fun popupMessage(): String {
        // Result dialogs appear only after the request returns, so the looper is idled until one
        // is showing. Dismissing it means a later call waits for a new dialog rather than reading
        // this one again.
        TestTenant.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.dismiss()
        return dialog.findViewById<TextView>(android.R.id.message).text.toString()
    }

    @Test
    fun emailLinkIsSentAndTheAppLinkWithItsTokenSignsIn() {
        val server = TestTenant.start()
        LoginRoutes.tenant.enableEmailAuthentication = true
        val options = LoginFlow.openLoginOptions()
        options.findViewById<LinearLayout>(R.id.frame).getChildAt(0).performClick()
        // The controller is kept so this screen can later be paused, stopped and started again,
        // like an activity sitting under another one.
        val first = Robolectric.buildActivity(MagicLinksActivity::class.java, shadowOf(options).nextStartedActivity).setup()
        val screen = first.get()
        // An address with nothing after the at sign keeps send disabled.
        screen.type(R.id.magic_links_email, "alice@")
        assertFalse(screen.send.isEnabled)
        screen.type(R.id.magic_links_email, "alice@example.com")
        screen.send.performClick()
        assertFalse(screen.send.isEnabled)
        assertEquals(screen.getString(R.string.email_on_its_way), popupMessage())
        assertTrue(screen.send.isEnabled)

        // Exactly one link must have been sent. Destructuring splits the record into the address
        // and the link.
        val (address, link) = LoginRoutes.tenant.links.single()
        assertEquals("alice@example.com", address)
        // The first screen is put in the background before the link opens, as when the link
        // arrives from outside the app.
        first.pause().stop()
        // The link reaches a new instance of the same screen as a view intent. That instance signs
        // in with it and starts home.
        val linked = Robolectric.buildActivity(MagicLinksActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        TestTenant.idleUntil { shadowOf(linked).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(linked).nextStartedActivity.component!!.className)
        assertTrue(ServiceLocator.instance.resolve(IAuthenticationService::class.java).isLoggedIn())
        // Back finishes the screen it is pressed on, the link's and then the first.
        linked.onBackPressed()
        // The first screen is started again so its up arrow can be pressed. Both instances must
        // then be finishing.
        first.start()
        LoginFlow.upButton(screen).performClick()
        assertTrue(linked.isFinishing && screen.isFinishing)
        server.shutdown()
    }

    @Test
    fun phoneIsNormalisedSendIsEnabledOnlyForAValidNumberAndServerFailureShowsTheNetworkError() {
        val server = TestTenant.start()
        val screen = Robolectric.buildActivity(MagicLinksActivity::class.java, Intent().putExtra(MagicLinksActivity.STATE, MagicLinkState.Sms)).setup().get()
        // The country code and the number are joined and stripped of punctuation and the leading
        // zero. For example, 44 with 0(7700) 900-001 must reach the server as 447700900001.
        screen.type(R.id.magic_links_country_code, "44")
        // A number made only of brackets and a short number both keep send disabled.
        for (number in listOf("()", "0123")) {
            screen.type(R.id.magic_links_phone, number)
            assertFalse(screen.send.isEnabled)
        }
        screen.type(R.id.magic_links_phone, "0(7700) 900-001")
        // SMS is not yet enabled on the tenant, so this send fails and must show the network
        // error. The button must then be enabled again for a retry, which succeeds once SMS is
        // turned on.
        screen.send.performClick()
        assertEquals(screen.getString(R.string.network_error_message), popupMessage())
        assertTrue(screen.send.isEnabled)
        LoginRoutes.tenant.enableSmsAuthentication = true
        screen.send.performClick()
        assertEquals(screen.getString(R.string.sms_on_its_way), popupMessage())
        assertEquals("447700900001", LoginRoutes.tenant.links.single().first)
        server.shutdown()
    }
}
