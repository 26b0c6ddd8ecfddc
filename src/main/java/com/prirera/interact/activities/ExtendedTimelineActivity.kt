/*
 * Shows one widget's timeline full-screen and refreshes it when other timeline screens announce
 * changes. initContent resolves the widget named in the launching intent, finishes if it is
 * missing, and otherwise sets up the toolbar and wires an ExtendedTimelinePresenter to an
 * ExtendedTimelineViewImpl. The activity joins the Otto bus after that setup, so onPostRefresh
 * only runs once the view and presenter exist. onDestroy destroys the presenter if one was made
 * and leaves the bus.
 */
package com.prirera.interact.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Widget
import com.prirera.interact.services.WidgetService
import com.prirera.interact.timeline.extendedTimeline.presenter.ExtendedTimelinePresenter
import com.prirera.interact.timeline.extendedTimeline.viewimpls.ExtendedTimelineViewImpl
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

internal class ExtendedTimelineActivity : BaseMVPActivity() {

    private lateinit var presenter: ExtendedTimelinePresenter
    private lateinit var viewImpl: ExtendedTimelineViewImpl

    private fun initContent(){
        val widgetId = intent.getStringExtra(WidgetService.getWidgetIdKey())

        val widget = ServiceLocator.instance.resolve(IWidgetService::class.java).findWidgetBy(widgetId)
        // Returning here leaves presenter and viewImpl uninitialized, which is why onDestroy
        // checks ::presenter.isInitialized.
        if(widget == null){
            finish()
            return
        }

        setupToolbar(widget)

        // Both flags are passed as false, so this screen is built without the private and global
        // options.
        this.viewImpl = ExtendedTimelineViewImpl(this, allowPrivate = false, allowGlobal = false)
        val rootContainer: LinearLayout = findViewById(R.id.root_container)
        rootContainer.addView(this.viewImpl)

        // The presenter is tagged with the TimelineExtended sender, the same value onPostRefresh
        // uses to tell this screen's events from others.
        this.presenter = ExtendedTimelinePresenter(this, TimelineWidgetRefreshEvent.Sender.TimelineExtended)
        this.presenter.setWidget(widget)
        this.presenter.attachView(this.viewImpl)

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

        // Guards the path where initContent finished early and never created the presenter.
        if(::presenter.isInitialized)
            presenter.destroy()

        ServiceLocator.instance.resolve(Bus::class.java).unregister(this)
    }

    @Subscribe
    fun onPostRefresh(event: TimelineWidgetRefreshEvent){

        // Events tagged TimelineExtended are skipped; any other sender schedules refresh(false) on
        // the view's handler 1000 ms later, so a post made elsewhere shows up here one second
        // after its event.
        if(event.sender != TimelineWidgetRefreshEvent.Sender.TimelineExtended){
            viewImpl.postDelayed({
                presenter.refresh(false)
            }, 1000)
        }
    }

    private fun setupToolbar(widget: Widget){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Uses the widget's title, with the timeline tab string as the fallback passed to
        // StringHelper.getNonEmpty.
        val toolbarTitle = StringHelper.getNonEmpty(widget.getTitleTextIfNotEmpty(),
            resources.getString(R.string.tab_title_timeline))
        this.setToolbarTitle(toolbar, toolbarTitle)

        // The toolbar's logo image is reused as the add-post button: it gets the add icon, an
        // accessibility description and a click handler.
        val addPostBtn: ImageView = findViewById(R.id.toolbar_logo)
        addPostBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.add_button_timeline_black))
        addPostBtn.contentDescription = getString(R.string.cd_create_new_post)
        addPostBtn.setOnClickListener {
            val postPageIntent = Intent(this, ComposerPostTextActivity::class.java)
            // The composer's mode is sent as the enum constant's name string under the "UI_state"
            // key.
            postPageIntent.putExtra("UI_state", ComposerPostTextState.TimelinePost.name)
            // FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started.
            postPageIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(postPageIntent, null)
        }
    }
}
