/*
 * Declares the calls a login options screen uses to list SAML providers by index, offer email or
 * SMS sign-in, start local login and open a tenant link.
 */
package com.prirera.interact.login.loginoptions

interface ILoginOptionsPresenter {
    fun getSamlProviderCount(): Int
    fun getSamlDisplayName(index: Int): String?
    fun loginWithSamlProvider(index: Int)
    fun isEmailAuthenticationEnabled(): Boolean
    fun isSmsAuthenticationEnabled(): Boolean
    fun getAlternativeLoginLabel(option: Int): String?
    fun selectAlternativeLogin(option: Int)
    fun startLocalLogin()
    fun isLoginScreenLinkVisible(): Boolean
    fun getLoginScreenLinkText(): String
    fun openLoginScreenLink()
}
