/*
 * Signs the user in and out by exchanging credentials for an access token, storing that token
 * through ISecureTokenService and announcing each change on the Otto bus. Both logins run a
 * Requestable grant and, on success, pass through signIn, which stores the token before posting
 * LoginEvent, so listeners already see isLoggedIn as true. Dependencies are resolved from
 * ServiceLocator on every access rather than kept.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.NetworkClient
import com.prirera.interact.api.Requestable
import com.prirera.interact.enums.LoginMode
import com.prirera.interact.events.LoginEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.models.AuthToken
import com.squareup.otto.Bus
import retrofit2.Call

/** Signs in at POST /token (password or magic-link grant); a stored access token means signed in. */
class AuthenticationService : IAuthenticationService {

    private val secureTokens get() = ServiceLocator.instance.resolve(ISecureTokenService::class.java)
    private val bus get() = ServiceLocator.instance.resolve(Bus::class.java)

    override fun isLoggedIn() = secureTokens.get(NetworkClient.ACCESS_TOKEN_KEY) != null

    /**
     * The whole success block is skipped when the grant fails or is cancelled, so no username is
     * stored and the returned task carries the failure.
     */
    override fun loginWithPassword(userName: String, password: String): Task<AuthToken> =
        PasswordGrant().get(userName, password).onSuccess { task ->
            secureTokens.set(LOCAL_USERNAME_KEY, userName)
            ServiceLocator.instance.resolve(IAnalyticsService::class.java).logLogin(LoginMode.local)
            // signIn runs last, so the analytics login is logged before LoginEvent goes out.
            signIn(task.result)
        }

    override fun loginWithToken(token: String): Task<AuthToken> = MagicLinkGrant().get(token).onSuccess { task -> signIn(task.result) }

    /** Removes the access token and the signed-in user's top menu, then posts LogoutEvent. */
    override fun logout() {
        // Storing null removes the token, so isLoggedIn turns false before LogoutEvent is posted.
        secureTokens.set(NetworkClient.ACCESS_TOKEN_KEY, null)
        // Clearing the menu cache makes the next getMenu fetch afresh for whoever signs in next.
        ServiceLocator.instance.resolve(IMenuService::class.java).clearCache()
        bus.post(LogoutEvent())
    }

    private fun signIn(token: AuthToken): AuthToken {
        secureTokens.set(NetworkClient.ACCESS_TOKEN_KEY, token.accessToken)
        bus.post(LoginEvent())
        return token
    }

    private class PasswordGrant : Requestable<AuthToken>() {
        /**
         * params[0] is the username and params[1] the password; a null in either throws
         * NullPointerException inside getCall.
         */
        override fun getCall(api: INetworkApi, vararg params: String?): Call<AuthToken> = api.getAuthTokenByPassword("password", params[0]!!, params[1]!!)
    }

    private class MagicLinkGrant : Requestable<AuthToken>() {
        /**
         * The single param is the magic-link token.
         */
        override fun getCall(api: INetworkApi, vararg params: String?): Call<AuthToken> = api.getAuthTokenByCode("magic_link", params[0]!!, "mobile")
    }

    companion object {
        /**
         * The key under which the username of the last successful password login is kept in the
         * secure token store.
         */
        const val LOCAL_USERNAME_KEY = "localUsername"
    }
}
