/*
 * Drives a passwordless sign-in screen that sends an email or SMS magic link and later logs in
 * with a token. The entered email or phone and the current MagicLinkState feed setIdle, which
 * recomputes canSend and refreshes the view. sendMagicLink marks the presenter busy, and the
 * completion of each request sets it idle again. The state is forced to Failed whenever the magic
 * links provider reports a failure.
 */
package com.prirera.interact.login.magiclinks

import android.util.Log
import bolts.Continuation
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.isValidEmail
import com.prirera.interact.extensions.isValidPhone
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IMagicLinksProvider
import com.prirera.interact.models.EmailMagicLink
import com.prirera.interact.models.EmailMagicLinkCall
import com.prirera.interact.models.SmsMagicLink
import com.prirera.interact.models.SmsMagicLinkCall
import com.prirera.interact.mvp.BasePresenter

/**
 * Keeps digits only and then drops leading zeros, so "(0)12 345" becomes "012345" and then
 * "12345".
 */
private fun String.normalizePhone() = this.replace("\\D".toRegex(), "").trimStart('0')

class MagicLinksPresenter(private var state: MagicLinkState) : BasePresenter<IMagicLinksView>(), IMagicLinksPresenter {

    private var canSend = false
    private var inProgress = false
    private var requestSent = false
    private var email: String
    lateinit var token: String
    private var phone: String

    private val magicLinksProvider = ServiceLocator.instance.resolve(IMagicLinksProvider::class.java)

    init {
        email = ""
        phone = ""
        // email and phone are assigned first because setIdle reads them; the view refresh is
        // skipped while getView() returns null.
        setIdle(true)
    }

    fun onConnectivityChanged(connected: Boolean) {
    }

    private fun sendEmailMagicLink() =
            EmailMagicLinkCall(EmailMagicLink(email, appScheme)).get().apply {
                onSuccess(Continuation { getView()?.showPopup(R.string.email_on_its_way) })
                        .continueWith(Continuation {
                            // Shows the network error popup when the request was cancelled or
                            // faulted, then always returns to idle so the user can send again.
                            if (isCancelled() || isFaulted()) getView()?.showPopup(R.string.network_error_message, R.string.network_error_title)
                            setIdle(true)
                        })
            }


    // Mirrors the email request: a success popup, a network error popup on cancellation or fault,
    // and in every case a return to idle.
    private fun sendSmsMagicLink() = SmsMagicLinkCall(SmsMagicLink(phone, appScheme)).get().apply {
        onSuccess(Continuation { getView()?.showPopup(R.string.sms_on_its_way) })
                .continueWith(Continuation {
                    if (isCancelled() || isFaulted()) getView()?.showPopup(R.string.network_error_message, R.string.network_error_title)
                    setIdle(true)
                })
    }

    fun setState(state: MagicLinkState) {
        // A failure already reported by the provider overrides the requested state. canSend is not
        // recomputed here; that waits until setIdle runs.
        this.state = if (magicLinksProvider.hasFailed()) MagicLinkState.Failed else state
    }

    fun isRequestSent() = requestSent

    fun isInProgress() = inProgress

    fun setEmail(email: String) {
        this.email = email
        setIdle(true)
    }

    fun canSend() = canSend

    fun getState() = state

    fun hasToken() = this::token.isInitialized

    fun cancelRequest() {
        if (isInProgress()) return
        magicLinksProvider.cancelLogin()
    }

    fun sendMagicLink() {
        if (!canSend) return
        // Marks the presenter busy before dispatching. For Email and Sms this clears canSend, so
        // repeated taps are ignored until the continuation sets it idle again; in the Failed state
        // nothing is sent.
        setIdle(false)
        when (state) {
            MagicLinkState.Email -> sendEmailMagicLink()
            MagicLinkState.Sms -> sendSmsMagicLink()
            MagicLinkState.Failed -> Unit
        }
    }

    fun resetAfterFailure() {
        if (magicLinksProvider.hasFailed()) setState(MagicLinkState.Failed)
        setIdle(true)
    }

    fun attemptLogin() {

        // An existing session takes precedence: the view is told, and no token login is attempted.
        if (ServiceLocator.instance.resolve(IAuthenticationService::class.java).isLoggedIn()) {//Check if user already logged in
            Log.d("MLPresenter", "attemptLogin - user is logged in")
            getView()?.onAlreadyLoggedIn()
            return
        }
        // Without a token nothing happens; with one, the presenter stays busy while the provider
        // logs in.
        if (hasToken()) {
            setIdle(false)
            magicLinksProvider.loginWithToken(token)
        }
    }

    fun setIdle(idle: Boolean) {
        inProgress = !idle
        // canSend requires valid input and no request in flight; in the Failed state it keeps its
        // previous value.
        when (state) {
            MagicLinkState.Email -> canSend = isValidEmail(email) && !inProgress
            MagicLinkState.Sms -> canSend = isValidPhone(phone) && !inProgress
            MagicLinkState.Failed -> Unit
        }
        getView()?.refreshView()
    }

    fun setRequestSent(sent: Boolean) {
        requestSent = sent
        getView()?.refreshView()
    }

    fun setPhone(countryCode: String, phoneNumber: String) {
        val digitsOnly = phoneNumber.normalizePhone()
        // The country code is added only when digits remain, so input such as "000" leaves phone
        // empty and invalid.
        phone = if (digitsOnly.isEmpty()) "" else countryCode + digitsOnly
        setIdle(true)
    }

    companion object {

        /**
         * Sent with every email and SMS magic link request.
         */
        private val appScheme = "interactmobileapp"
    }
}
