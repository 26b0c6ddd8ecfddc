/*
 * Runs the local username login screen inside the shared login flow. onCreate registers this
 * activity with the local login provider, builds the view and presenter and only then the toolbar,
 * whose up button routes to onBackPressed. onStart tells the provider the activity has started
 * before starting the presenter. Back presses and login callbacks are both handed on to the
 * presenter.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ILocalLoginProvider
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.locallogin.LocalLoginPresenter
import com.prirera.interact.login.locallogin.LocalLoginViewImpl
import com.prirera.worklife.R

class LocalLoginActivity : BaseLoginActivity() {

    private lateinit var presenter: LocalLoginPresenter

    private fun setupToolbar() {

        // Set a Toolbar to replace the ActionBar.
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)

        this.supportActionBar?.setDisplayShowTitleEnabled(false)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun initView() {
        val secureTokenService = ServiceLocator.instance.resolve(ISecureTokenService::class.java)
        // The stored "localUsername" entry is handed to the presenter as its starting username.
        val localUsername = secureTokenService.get("localUsername")

        val viewImpl = LocalLoginViewImpl(this, null)
        // The view is attached to the base login activity before it is placed in the layout.
        this.attachLoginView(viewImpl)

        // Layout and container ids come from the com.prirera.interact R class, while the
        // toolbar id uses the imported worklife R.
        val rootContainer: LinearLayout = findViewById(com.prirera.interact.R.id.root_container)
        rootContainer.addView(viewImpl, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

        this.presenter = LocalLoginPresenter(this, localUsername)
        this.presenter.attachView(viewImpl)
        viewImpl.setPresenter(this.presenter)
    }

    override fun onBackPressed() {
        // super is not called, so what back does is left entirely to the presenter.
        this.presenter.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(com.prirera.interact.R.layout.fragment_empty_root)

        // The provider gets this activity before initView and before onStart calls
        // onActivityStarted.
        ServiceLocator.instance.resolve(ILocalLoginProvider::class.java).setActivity(this)

        initView()
        // The toolbar comes after initView because its navigation click calls onBackPressed, which
        // needs the presenter.
        setupToolbar()
    }

    override fun onStart() {
        super.onStart()

        // The provider is notified before the presenter's own onStart.
        ServiceLocator.instance.resolve(ILocalLoginProvider::class.java).onActivityStarted()

        this.presenter.onStart()
    }

    override fun onLoginCallback() {
        this.presenter.onLoginCallback()
    }
}
