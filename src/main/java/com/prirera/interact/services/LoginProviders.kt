/*
 * Provides the login screens' providers. LoginOptionsProvider sends a chosen method either to a
 * SAML page in the browser or to the magic-link or local login activity, and does nothing while no
 * activity is set. LoginProvider subclasses start a sign-in through IAuthenticationService;
 * complete then opens home on success and delivers onLoginCallback at once if the screen is
 * started, or holds it until onActivityStarted. setActivity must be called before any login, or
 * the results reach no screen.
 */
package com.prirera.interact.services

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import bolts.Task
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.MagicLinksActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ILocalLoginProvider
import com.prirera.interact.interfaces.ILoginOptionsProvider
import com.prirera.interact.interfaces.IMagicLinksProvider
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.magiclinks.MagicLinkState
import com.prirera.interact.models.AuthToken
import com.prirera.interact.models.SamlCredentials

/** Login providers; SAML hands over to the tenant's sign-in page in the browser. */
class LoginOptionsProvider : ILoginOptionsProvider {

    private var activity: Activity? = null

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun loginWithSaml(credentials: SamlCredentials) {
        val host = ServiceLocator.instance.resolve(ITenantInformationService::class.java).getTenantHost()
        // Uri.encode escapes the credentials id so it forms a single path segment after the tenant
        // host.
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://$host/saml/signin/" + Uri.encode(credentials.id))))
    }

    override fun showEmailLogin() = showMagicLinks(MagicLinkState.Email)

    override fun showSmsLogin() = showMagicLinks(MagicLinkState.Sms)

    private fun showMagicLinks(state: MagicLinkState) {
        activity?.let { it.startActivity(Intent(it, MagicLinksActivity::class.java).putExtra(MagicLinksActivity.STATE, state)) }
    }

    override fun showLocalLogin() {
        activity?.let { it.startActivity(Intent(it, LocalLoginActivity::class.java)) }
    }

    override fun onBackPressed() {
        activity?.finish()
    }
}

/** Runs a sign-in: home on success; then the screen's onLoginCallback, once it is started. */
abstract class LoginProvider {

    protected var screen: BaseLoginActivity? = null
    private var failed = false
    private var callbackPending = false

    protected val authenticationService get() = ServiceLocator.instance.resolve(IAuthenticationService::class.java)

    fun setActivity(activity: BaseLoginActivity) {
        screen = activity
    }

    fun hasFailed() = failed

    fun onActivityStarted() {
        if (callbackPending) reportLogin()
    }

    protected fun complete(login: Task<AuthToken>) {
        // Reset first, so hasFailed reads false while a new attempt is in flight.
        failed = false
        login.continueWith { task ->
            failed = task.isFaulted || task.isCancelled
            if (!failed) screen?.openHome()
            // The flag is set before the state check, so a screen that is stopped right now
            // receives its callback later from onActivityStarted.
            callbackPending = true
            // Comparing with true treats a null screen, lifecycle or state as not started.
            if (screen?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true) reportLogin()
        }
    }

    private fun reportLogin() {
        // Clearing the flag before the call keeps the callback from running twice if
        // onActivityStarted follows.
        callbackPending = false
        screen?.onLoginCallback()
    }
}

class LocalLoginProvider : LoginProvider(), ILocalLoginProvider {
    override fun login(userName: String, password: String) = complete(authenticationService.loginWithPassword(userName, password))
}

class MagicLinksProvider : LoginProvider(), IMagicLinksProvider {
    override fun loginWithToken(token: String) = complete(authenticationService.loginWithToken(token))

    override fun cancelLogin() {
        // Cancelling only closes the screen; a login request already sent is not stopped.
        screen?.finish()
    }
}
