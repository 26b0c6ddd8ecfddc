/*
 * Holds the form's state (user name, password, progress and failure) and decides when sign-in is
 * allowed. signIn marks an attempt as running and hands the trimmed name to the provider.
 * onLoginCallback clears the progress flag and copies the provider's failure flag. Every change is
 * pushed to the view through refreshView.
 */
package com.prirera.interact.login.locallogin

import android.app.Activity
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ILocalLoginProvider
import com.prirera.interact.mvp.BasePresenter

/** Sign-in with user name and password through the local login provider. */
class LocalLoginPresenter(private val activity: Activity, localUsername: String?) : BasePresenter<ILocalLoginView>() {

    private val localLoginProvider = ServiceLocator.instance.resolve(ILocalLoginProvider::class.java)

    /**
     * Prefilled with a stored user name when one is passed in, else empty.
     */
    var userName = localUsername ?: ""
    var password = ""
    var inProgress = false
        private set
    var loginFailed = false
        private set

    /**
     * A name of only spaces is refused, but any single password character counts; no second
     * attempt is allowed while one is running.
     */
    fun canSignIn() = userName.isNotBlank() && password.isNotEmpty() && !inProgress

    fun signIn() {
        if (!canSignIn()) return
        inProgress = true
        loginFailed = false
        getView()?.refreshView()
        // Only the name is trimmed; the password is sent exactly as typed.
        localLoginProvider.login(userName.trim(), password)
    }

    fun onLoginCallback() {
        inProgress = false
        loginFailed = localLoginProvider.hasFailed()
        getView()?.refreshView()
    }

    fun onStart() {
        getView()?.refreshView()
    }

    fun onBackPressed() {
        activity.finish()
    }
}
