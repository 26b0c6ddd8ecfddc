/*
 * Shows one person's profile: the person id from the intent goes to PersonProfilePresenter, which
 * fills PersonProfileViewImpl.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.personprofile.presenter.PersonProfilePresenter
import com.prirera.interact.personprofile.viewimpls.PersonProfileViewImpl

/** Hosts PersonProfileViewImpl and its presenter for the person whose id EventHandler puts in the intent. */
class PersonProfileActivity : BaseMVPActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_with_toolbar)
        setToolbarTitleById(findViewById(R.id.toolbar), R.string.person_profile_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val viewImpl = PersonProfileViewImpl(this, null)
        findViewById<LinearLayout>(R.id.root_container).addView(viewImpl, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Held only through the view's presenter property; the activity keeps no field for it.
        val presenter = PersonProfilePresenter(this)
        viewImpl.presenter = presenter
        presenter.attachView(viewImpl)
        // The !! throws a NullPointerException, which crashes the screen, if it was started
        // without a PERSON_ID extra.
        presenter.loadPerson(intent.getStringExtra(EventHandler.PERSON_ID)!!)
    }
}
