/*
 * Same shape as the local login provider, but signs in with a link token instead of credentials,
 * and adds cancelLogin.
 */
package com.prirera.interact.interfaces

import com.prirera.interact.login.BaseLoginActivity

/** Signs in with a magic link's token for the magic-link screen. */
interface IMagicLinksProvider {
    fun setActivity(activity: BaseLoginActivity)
    fun onActivityStarted()
    fun loginWithToken(token: String)
    fun hasFailed(): Boolean
    fun cancelLogin()
}
