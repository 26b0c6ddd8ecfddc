/*
 * Shows a timeline widget's posts in a RecyclerView inside a pull-to-refresh layout, as the view
 * half of an MVP pair. A pull calls the presenter only once setPresenter has stored one. The
 * presenter answers through showItems, which always stops the spinner and then either shows a
 * network error toast or hands the items to the adapter. applyConfiguration switches the grid
 * between one and two columns, and clear detaches the adapter from the list.
 */
package com.prirera.interact.timeline.extendedTimeline.viewimpls

import android.app.Activity
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prirera.interact.R
import com.prirera.interact.home.adapter.TimelineWidgetAdapter
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.timeline.extendedTimeline.presenter.ExtendedTimelinePresenter

/** A timeline widget's posts in a list (two columns in landscape); pull to refresh. */
class ExtendedTimelineViewImpl(activity: Activity, allowPrivate: Boolean, allowGlobal: Boolean)
    : SwipeRefreshLayout(activity), MvpView {

    private val adapter = TimelineWidgetAdapter(activity)
    /**
     * Starts with one span; applyConfiguration then sets spanCount to 2 in landscape and to 1 in
     * every other orientation.
     */
    private val layoutManager = GridLayoutManager(activity, 1)
    private val recyclerView = RecyclerView(activity)
    private var presenter: ExtendedTimelinePresenter? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // With this id the framework can save and restore the list's scroll state, and the list
        // can be found by R.id.widget_recyclerview.
        recyclerView.id = R.id.widget_recyclerview
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        addView(recyclerView)
        // A pull before setPresenter leaves the spinner running, because only showItems turns it
        // off.
        setOnRefreshListener { presenter?.refresh(true) }
    }

    fun setPresenter(presenter: ExtendedTimelinePresenter) {
        this.presenter = presenter
    }

    fun showItems(items: List<TimelineItem>, failed: Boolean) {
        // Reset on both outcomes so the spinner never stays on; after a failure the items already
        // shown stay in place.
        isRefreshing = false
        if (failed) {
            Toast.makeText(context, R.string.network_error_message, Toast.LENGTH_LONG).show()
        } else {
            adapter.updateItems(items)
        }
    }

    fun applyConfiguration(configuration: Configuration) {
        layoutManager.spanCount = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1
    }

    fun clear() {
        // After this the list shows nothing, even though showItems still passes new items to the
        // adapter.
        recyclerView.adapter = null
    }
}
