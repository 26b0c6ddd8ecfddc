package com.prirera.interact.login

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.prirera.analytics.AnalyticsLogger
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.HomeActivity
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.api.NetworkClient
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ISecureTokenService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalLoginTest {

    private val secureStore get() = ServiceLocator.instance.get(ISecureTokenService::class.java)

    private fun openLocalLogin(): LocalLoginActivity {
        val options = LoginFlow.openLoginOptions()
        options.findViewById<Button>(R.id.loginoptions_localLogin).performClick()
        return LoginFlow.next(options)
    }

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
        TestTenant.idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(1, server.tokens[secureStore.get(NetworkClient.ACCESS_TOKEN_KEY)])
        assertEquals("alice", secureStore.get("localUsername"))
        val analytic = AnalyticsLogger.events.last()
        assertEquals("Login", analytic.name)
        assertEquals("Local", analytic.fields.single().value)
        server.shutdown()
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStaysSignedOut() {
        val server = TestTenant.start()
        secureStore.set("localUsername", "bob")
        val login = openLocalLogin()
        assertEquals("bob", login.findViewById<EditText>(R.id.local_login_username).text.toString())
        assertFalse(login.findViewById<Button>(R.id.local_login_sign_in).isEnabled)
        login.signIn("bob", "wrong")
        TestTenant.idleUntil { login.findViewById<View>(R.id.local_login_error).visibility == View.VISIBLE }
        assertTrue(login.findViewById<Button>(R.id.local_login_sign_in).isEnabled)
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(ServiceLocator.instance.get(IAuthenticationService::class.java).isLoggedIn())
        server.shutdown()
    }
}
