/*
 * Hosts the app links screen: onCreate inflates a toolbar layout and sets its title, then builds
 * the view and presenter in code and wires them to each other. The view gets the current
 * configuration at start and again on each later configuration change.
 */
package com.prirera.interact.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.applinks.AppLinksPresenter
import com.prirera.interact.applinks.AppLinksViewImpl

class AppLinksActivity : BaseMVPActivity() {

    private lateinit var viewImpl:AppLinksViewImpl
    private lateinit var presenter: AppLinksPresenter


    private fun initViews() {
        viewImpl = AppLinksViewImpl(this)
        findViewById<LinearLayout>(R.id.root_container).addView(viewImpl, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        presenter = AppLinksPresenter(this)
        viewImpl.setPresenter(presenter)
        presenter.attachView(viewImpl)
        // The application's current configuration is sent once here, so the view starts from the
        // same configuration that onConfigurationChanged later updates.
        viewImpl.applyConfiguration(applicationContext.resources.configuration)
    }

    /**
     * Requires initViews to have run, since viewImpl is lateinit and unset until onCreate
     * finishes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewImpl.applyConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_with_toolbar)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolbarTitleById(toolbar, R.string.profile_panel_my_links)
        initViews()
    }
}
