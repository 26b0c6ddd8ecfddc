/*
 * Reports the current person's id as a string, or null while no person is loaded or the id is
 * null.
 */
package com.prirera.interact.analytics

import com.prirera.analytics.interfaces.IUserStateController
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IPersonService

/** The signed-in user's person id, once the app has fetched it; else null. */
class UserStateController : IUserStateController {
    override val userId: String?
        get() = ServiceLocator.instance.resolve(IPersonService::class.java).currentPerson?.id?.toString()
}
