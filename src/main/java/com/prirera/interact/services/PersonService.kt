/*
 * Fetches the signed-in person and other people's profiles through WidgetService.request, keeping
 * profiles by id in memory for the service's lifetime.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.models.Person
import com.prirera.interact.personprofile.PersonProfile

/** IPersonService on the tenant API (GET /api/people/me, /api/people/{id}). */
class PersonService : IPersonService {

    override var currentPerson: Person? = null
        private set

    private val profiles = HashMap<Int, PersonProfile>()

    override fun fetchCurrentPerson(): Task<Person> =
            WidgetService.request { it.getMyPerson() }.onSuccess { task -> task.result.also { currentPerson = it } }

    /**
     * A cached profile is returned without a request; only a miss calls refreshUser.
     */
    override fun getUser(id: Int): Task<PersonProfile> =
            profiles[id]?.let { Task.forResult(it) } ?: refreshUser(id)

    /**
     * Always makes a request and overwrites the cache entry on success; a failure leaves any older
     * entry in place.
     */
    override fun refreshUser(id: Int): Task<PersonProfile> =
            WidgetService.request { it.getPersonProfile(id) }.onSuccess { task -> task.result.also { profiles[id] = it } }
}
