/*
 * Hosts the magic-link login flow: MagicLinksViewImpl shows it and MagicLinksPresenter drives it.
 * The activity registers with IMagicLinksProvider on create and again on each start, so the
 * provider always has the current screen. A launch through the app link carries a token query
 * parameter, which is handed to the presenter and tried as a login straight away. Back presses and
 * login callbacks are passed on to the presenter instead of being handled here.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IMagicLinksProvider
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.magiclinks.MagicLinkState
import com.prirera.interact.login.magiclinks.MagicLinksPresenter
import com.prirera.interact.login.magiclinks.MagicLinksViewImpl

/** Magic-link screen, in the STATE extra's state; the app link interactmobileapp://...?token=... signs in. */
class MagicLinksActivity : BaseLoginActivity() {

    private lateinit var presenter: MagicLinksPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_empty_root)
        // Registered before anything below can start a login, so the provider can act on this
        // screen from the very first request.
        ServiceLocator.instance.resolve(IMagicLinksProvider::class.java).setActivity(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val viewImpl = MagicLinksViewImpl(this, null)
        // attachLoginView lets BaseLoginActivity send login results to this view.
        attachLoginView(viewImpl)
        findViewById<LinearLayout>(R.id.root_container).addView(viewImpl, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The Email state is used both when the STATE extra is missing and when it holds something
        // other than a MagicLinkState, since the safe cast gives null in either case.
        presenter = MagicLinksPresenter(intent.getSerializableExtra(STATE) as? MagicLinkState ?: MagicLinkState.Email)
        presenter.attachView(viewImpl)
        viewImpl.setPresenter(presenter)

        // intent.data is null on a normal launch, and getQueryParameter gives null when there is
        // no token, so a login is only attempted when the link carries a token.
        intent.data?.getQueryParameter("token")?.let {
            presenter.token = it
            presenter.attemptLogin()
        }
    }

    /** Registers again on coming to the front, so the provider's cancelLogin finishes this screen. */
    override fun onStart() {
        super.onStart()
        ServiceLocator.instance.resolve(IMagicLinksProvider::class.java).setActivity(this)
        // Called after setActivity, so the provider reacts with this screen already current.
        ServiceLocator.instance.resolve(IMagicLinksProvider::class.java).onActivityStarted()
    }

    /**
     * super is not called, so back never closes the screen directly; cancelRequest on the
     * presenter decides what happens.
     */
    override fun onBackPressed() {
        presenter.cancelRequest()
    }

    /**
     * A login callback puts the presenter back into a state where the user can retry.
     */
    override fun onLoginCallback() {
        presenter.resetAfterFailure()
    }

    companion object {
        const val STATE = "state"
    }
}
