/*
 * Gives every analytics event the same session id: a random UUID made once when the class is
 * initialized, so it stays fixed for the whole process and a new process gets a new one.
 */
package com.prirera.interact.analytics

import com.prirera.analytics.interfaces.ISessionStateController
import java.util.UUID

/** One analytics session per run of the app. */
class SessionStateController : ISessionStateController {
    override val sessionId: String get() = SESSION_ID

    companion object {
        private val SESSION_ID = UUID.randomUUID().toString()
    }
}
