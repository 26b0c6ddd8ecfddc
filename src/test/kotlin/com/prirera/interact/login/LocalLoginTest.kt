/*
 * Drives local username-and-password sign-in through real activities under Robolectric, starting
 * from the launcher, with a stub tenant server started at the start of each test and shut down at
 * its end. Each test reaches the local login screen through LoginFlow, which waits on the main
 * looper for every screen that gets started and then builds it. Screens are therefore entered in
 * the order the app opens them. Results are read back from the secure token store, the analytics
 * event log, the authentication service and the intents each screen starts.
 */
package com.prirera.interact.login

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prirera.analytics.AnalyticsLogger
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.HomeActivity
import com.prirera.interact.activities.LauncherActivity
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.api.NetworkClient
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.navigation.titles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalLoginTest {

    /**
     * A getter rather than a stored value, so each access resolves the store from the service
     * locator at that moment instead of holding one instance for the whole class.
     */
    private val secureStore get() = ServiceLocator.instance.resolve(ISecureTokenService::class.java)

    /**
     * Taps the local login option and builds the screen it starts. The default argument opens
     * fresh login options from the launcher. A caller that already holds an options screen, as
     * after logout, passes that screen in instead.
     */
    private fun openLocalLogin(options: LoginOptionsActivity = LoginFlow.openLoginOptions()): LocalLoginActivity {
        options.findViewById<Button>(R.id.loginoptions_localLogin).performClick()
        return LoginFlow.next(options)
    }

    /**
     * Both fields are filled before the click, so the sign-in button acts on the final text. As an
     * extension it lets tests call signIn on the screen directly.
     */
    private fun LocalLoginActivity.signIn(userName: String, password: String) {
        findViewById<EditText>(R.id.local_login_username).setText(userName)
        findViewById<EditText>(R.id.local_login_password).setText(password)
        findViewById<Button>(R.id.local_login_sign_in).performClick()
    }

    @Test
    fun signInStoresTheTokenLogsTheLoginAndOpensHome() {
        val server = TestTenant.start()
        val login = openLocalLogin()
        login.signIn("alice", "secret")
        // Sign-in finishes against the stub server only after the looper runs, so the test idles
        // until some activity has been started. Peeking leaves that intent queued for the next
        // line to take.
        TestTenant.idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The token read back from secure storage must map to 1 in the stub server's token table,
        // which ties the stored value to this sign-in.
        assertEquals(1, server.tokens[secureStore.get(NetworkClient.ACCESS_TOKEN_KEY)])
        assertEquals("alice", secureStore.get("localUsername"))
        // The last analytics event must be the login, carrying a single field that names the local
        // mode.
        val analytic = AnalyticsLogger.events.last()
        assertEquals("Login", analytic.name)
        assertEquals("Local", analytic.fields.single().value)
        server.shutdown()
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStaysSignedOut() {
        val server = TestTenant.start()
        // A remembered username is seeded before the screen opens. The field must then be
        // prefilled, and the button must stay disabled while the password is still empty.
        secureStore.set("localUsername", "bob")
        val login = openLocalLogin()
        assertEquals("bob", login.findViewById<EditText>(R.id.local_login_username).text.toString())
        assertFalse(login.findViewById<Button>(R.id.local_login_sign_in).isEnabled)
        login.signIn("bob", "wrong")
        // Failure shows only as the error view turning visible. Waiting on that also lets the
        // request finish before the checks that follow.
        TestTenant.idleUntil { login.findViewById<View>(R.id.local_login_error).visibility == View.VISIBLE }
        assertTrue(login.findViewById<Button>(R.id.local_login_sign_in).isEnabled)
        // No activity may have been started and the authentication service must report signed out,
        // so a failed attempt leaves no session.
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(ServiceLocator.instance.resolve(IAuthenticationService::class.java).isLoggedIn())
        // The toolbar's up arrow must finish the login screen.
        LoginFlow.upButton(login).performClick()
        assertTrue(login.isFinishing)
        server.shutdown()
    }

    @Test
    fun logOutFromTheMorePanelLeadsToTheLoginOptionsAndTheNextUserGetsHisOwnMenu() {
        // A user is already signed in here, so the launcher goes to home without showing login.
        val server = TestTenant.start(signedInAs = "alice")
        val home = LoginFlow.next<HomeActivity>(Robolectric.buildActivity(LauncherActivity::class.java).setup().get())
        fun menu(screen: HomeActivity) = screen.findViewById<RecyclerView>(R.id.recycler)
        // The menu must have an adapter before logout, so that its later absence shows that logout
        // cleared it.
        TestTenant.idleUntil { menu(home).adapter != null }
        home.findViewById<View>(R.id.more_logout).performClick()
        assertNull(secureStore.get(NetworkClient.ACCESS_TOKEN_KEY))
        assertNull(menu(home).adapter)
        // Masking the flags with the pair and comparing to the pair requires both flags. For
        // example, an intent with only NEW_TASK would mask to a different value and fail.
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(newTask, shadowOf(home).peekNextStartedActivity().flags and newTask)
        // The screen that home starts after logout is the login options screen. It is passed in so
        // the next user signs in through it.
        val login = openLocalLogin(LoginFlow.next(home))
        login.signIn("bob", "secret")
        val bobsHome = LoginFlow.next<HomeActivity>(login)
        // The second user's menu must finish loading with six rows and end in Managers, so the
        // menu comes from the new session.
        TestTenant.idleUntil { menu(bobsHome).adapter?.itemCount == 6 }
        assertEquals("Managers", menu(bobsHome).titles().last())
        server.shutdown()
    }
}
