/*
 * Hosts one widget's extended content in its own screen. onCreate inflates the toolbar layout,
 * then initContent looks up the widget whose id came in the launching intent and closes the
 * activity if there is none. Otherwise it titles the toolbar, adds an ExtendedContentViewImpl to
 * the root container and wires an ExtendedContentPresenter to it. The activity is on the Otto bus
 * between onCreate and onDestroy.
 */
package com.prirera.interact.activities

import android.content.res.Configuration
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.content.extendedContent.presenter.ExtendedContentPresenter
import com.prirera.interact.content.extendedContent.viewimpls.ExtendedContentViewImpl
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.services.WidgetService
import com.squareup.otto.Bus

internal class ExtendedContentActivity : BaseMVPActivity() {

    private lateinit var presenter: ExtendedContentPresenter
    private lateinit var viewImpl: ExtendedContentViewImpl

    private fun initContent(){
        val widgetId = intent.getStringExtra(WidgetService.getWidgetIdKey())

        val widget = ServiceLocator.instance.resolve(IWidgetService::class.java).findWidgetBy(widgetId)
        // A null lookup finishes the activity and returns before the view and presenter are built,
        // so both lateinit fields stay unset on this path.
        if(widget == null){
            finish()
            return
        }

        // The elvis falls back to the generic content string when the widget returns no non-empty
        // title.
        val title = widget.getTitleTextIfNotEmpty() ?: getString(R.string.content)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.setToolbarTitle(toolbar, title)

        this.viewImpl = ExtendedContentViewImpl(this, null)
        val rootContainer: LinearLayout = findViewById(R.id.root_container)
        rootContainer.addView(this.viewImpl)

        this.presenter = ExtendedContentPresenter(this)
        // The presenter is initialized and given the widget before the view is attached to it.
        this.presenter.initialize()
        this.presenter.setWidget(widget)
        this.presenter.attachView(this.viewImpl)

        // Gives the view the current configuration up front; later changes reach it through
        // onConfigurationChanged.
        val configuration = this.applicationContext.resources.configuration
        this.viewImpl.applyConfiguration(configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        viewImpl.applyConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_empty_with_toolbar_and_image)

        initContent()

        ServiceLocator.instance.resolve(Bus::class.java).register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        ServiceLocator.instance.resolve(Bus::class.java).unregister(this)
    }
}
