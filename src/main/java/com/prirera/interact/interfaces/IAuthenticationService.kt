/*
 * Contract for the two ways to sign in, by password or by token; both return a Bolts task that
 * completes with the AuthToken.
 */
package com.prirera.interact.interfaces

import bolts.Task
import com.prirera.interact.models.AuthToken

/** Signs in at POST /token, keeps the access token; logout removes it. */
interface IAuthenticationService {
    fun isLoggedIn(): Boolean
    fun loginWithPassword(userName: String, password: String): Task<AuthToken>
    fun loginWithToken(token: String): Task<AuthToken>
    fun logout()
}
