/*
 * Presents one timeline widget's posts. attachView wires the view and loads at once, refresh
 * fetches the widget's timeline and hands the result to the view, and destroy clears the view and
 * detaches it. setWidget must be called before attachView, because refresh reads the lateinit
 * widget.
 */
package com.prirera.interact.timeline.extendedTimeline.presenter

import android.app.Activity
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.models.Widget
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.services.WidgetService
import com.prirera.interact.timeline.extendedTimeline.viewimpls.ExtendedTimelineViewImpl
import com.squareup.otto.Bus

/** Loads a timeline widget's posts into the extended timeline screen; sender tags its refresh events. */
class ExtendedTimelinePresenter(activity: Activity, private val sender: TimelineWidgetRefreshEvent.Sender)
    : BasePresenter<ExtendedTimelineViewImpl>() {

    private lateinit var widget: Widget

    fun setWidget(widget: Widget) {
        this.widget = widget
    }

    override fun attachView(view: ExtendedTimelineViewImpl) {
        super.attachView(view)
        view.setPresenter(this)
        refresh(false)
    }

    /** Loads the posts again; with notifyOthers, the other timelines are told to reload too. */
    fun refresh(notifyOthers: Boolean) {
        WidgetService.request { it.getWidgetTimeline(widget.id.toInt()) }
            .continueWith { task -> getView()?.showItems(task.result?.items.orEmpty(), task.isFaulted) }
        if (notifyOthers) {
            // The event is posted at once, before this screen's own request finishes.
            ServiceLocator.instance.resolve(Bus::class.java).post(TimelineWidgetRefreshEvent(sender))
        }
    }

    fun destroy() {
        getView()?.clear()
        detachView()
    }
}
