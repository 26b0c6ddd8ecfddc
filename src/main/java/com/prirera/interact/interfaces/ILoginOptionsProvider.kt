/*
 * Each method carries out one choice: SAML sign-in with the chosen provider, or a switch to email,
 * SMS or local login; setActivity binds the screen they act on.
 */
package com.prirera.interact.interfaces

import android.app.Activity
import com.prirera.interact.models.SamlCredentials

/** Carries out the choices of the login options screen. */
interface ILoginOptionsProvider {
    fun setActivity(activity: Activity)
    fun loginWithSaml(credentials: SamlCredentials)
    fun showEmailLogin()
    fun showSmsLogin()
    fun showLocalLogin()
    fun onBackPressed()
}
