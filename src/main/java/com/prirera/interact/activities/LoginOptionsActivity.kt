/*
 * Shows the choice of login methods within the shared login flow. onCreate gives this activity to
 * the login options provider, builds the view and presenter, then sets up a toolbar with an up
 * arrow that routes to onBackPressed. onStart hides that arrow when the presenter reports the
 * login is locked to SSO. Back presses go to the presenter.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ILoginOptionsProvider
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.loginoptions.LoginOptionsPresenter
import com.prirera.interact.login.loginoptions.LoginOptionsViewImpl
import com.prirera.worklife.R

class LoginOptionsActivity : BaseLoginActivity() {

    private lateinit var presenter: LoginOptionsPresenter

    private fun setupToolbar() {

        // Set a Toolbar to replace the ActionBar.
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)

        this.supportActionBar?.setDisplayShowTitleEnabled(false)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun initView() {
        val viewImpl = LoginOptionsViewImpl(this, null)
        this.attachLoginView(viewImpl)

        // Layout and container ids come from the com.prirera.interact R class, while the
        // toolbar id uses the imported worklife R.
        val rootContainer: LinearLayout = findViewById(com.prirera.interact.R.id.root_container)
        rootContainer.addView(viewImpl, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

        this.presenter = LoginOptionsPresenter(this)
        this.presenter.attachView(viewImpl)
        viewImpl.setPresenter(this.presenter)
    }

    override fun onBackPressed() {
        // super is not called, so the presenter alone decides what back does.
        this.presenter.handleBackPressed()
    }

    /**
     * Left empty: this screen does nothing on a login callback.
     */
    override fun onLoginCallback() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(com.prirera.interact.R.layout.fragment_empty_root)

        ServiceLocator.instance.resolve(ILoginOptionsProvider::class.java).setActivity(this)

        initView()
        // setupToolbar runs after initView, since its navigation click goes through onBackPressed
        // to the presenter.
        setupToolbar()
    }

    override fun onStart() {
        super.onStart()

        // setupToolbar shows the up arrow in onCreate; this check then hides it on each start
        // while the presenter reports the SSO lock.
        if(this.presenter.isLockedToSso()){
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }
}
