/*
 * Builds the profile-screen intent with the person id extra, for callers anywhere.
 */
package com.prirera.interact.helpers

import android.content.Context
import android.content.Intent
import com.prirera.interact.activities.PersonProfileActivity

/** Opens the screens that several places lead to. */
object EventHandler {
    /** The intent extra of PersonProfileActivity: the person id as text. */
    const val PERSON_ID = "PersonId"

    fun openProfile(personId: Int, context: Context) {
        // The id is stored as a String, so the receiving screen must read it with getStringExtra.
        context.startActivity(Intent(context, PersonProfileActivity::class.java).putExtra(PERSON_ID, personId.toString()))
    }
}
