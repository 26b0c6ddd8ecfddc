/*
 * Hosts the signed-in person's profile screen: MyProfilePresenter loads the data and
 * MyProfileViewImpl shows it. Results from activities started for a result are passed on to the
 * presenter.
 */
package com.prirera.interact.activities

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.myprofile.MyProfilePresenter
import com.prirera.interact.myprofile.MyProfileViewImpl

/** Hosts MyProfileViewImpl and its presenter: the signed-in person's own profile. */
class MyProfileActivity : BaseMVPActivity() {

    private lateinit var presenter: MyProfilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_with_toolbar)
        setToolbarTitleById(findViewById(R.id.toolbar), R.string.my_profile_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val viewImpl = MyProfileViewImpl(this)
        findViewById<LinearLayout>(R.id.root_container).addView(viewImpl, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        presenter = MyProfilePresenter(this)
        // The view gets its presenter before the presenter attaches to the view, so callbacks from
        // either side find the other set.
        viewImpl.setPresenter(presenter)
        presenter.attachView(viewImpl)
        // Loading starts only after attaching, so the presenter has a view to fill when the
        // profile arrives.
        presenter.loadProfile()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The presenter matches results by requestCode; the activity does nothing with them
        // itself.
        presenter.onActivityResult(requestCode, resultCode, data)
    }
}
