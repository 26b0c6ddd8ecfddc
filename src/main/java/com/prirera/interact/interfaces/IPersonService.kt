package com.prirera.interact.interfaces

import bolts.Task
import com.prirera.interact.models.Person
import com.prirera.interact.personprofile.PersonProfile

/** The signed-in user's person and other people's profiles. */
interface IPersonService {
    /** The signed-in user's person, once fetchCurrentPerson has answered; else null. */
    val currentPerson: Person?

    fun fetchCurrentPerson(): Task<Person>

    /** The person's profile, from memory when it was fetched before. */
    fun getUser(id: Int): Task<PersonProfile>

    /** Fetches the person's profile again, e.g. after a follow. */
    fun refreshUser(id: Int): Task<PersonProfile>
}
