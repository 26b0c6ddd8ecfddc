/*
 * Displays the extended content as a RecyclerView inside the swipe refresh layout, backed by one
 * adapter and one grid layout manager kept as fields. Pulling to refresh and reaching the bottom
 * both call the presenter. The presenter answers through showItems with the full list.
 */
package com.prirera.interact.content.extendedContent.viewimpls

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prirera.interact.R
import com.prirera.interact.content.extendedContent.presenter.ExtendedContentPresenter
import com.prirera.interact.home.adapter.ListWithPreviewWidgetAdapter
import com.prirera.interact.mvp.MvpView

/** A content widget's items in a list (two columns in landscape); pull to refresh, the next page at the end. */
class ExtendedContentViewImpl(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs), MvpView {

    private val adapter = ListWithPreviewWidgetAdapter(context)
    private val layoutManager = GridLayoutManager(context, 1)
    private var presenter: ExtendedContentPresenter? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val recyclerView = RecyclerView(context)
        recyclerView.id = R.id.widget_recyclerview
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        addView(recyclerView)
        // The refresh goes to the presenter, whose answer reaches showItems and stops the spinner.
        setOnRefreshListener { presenter?.refresh() }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This fires on every scroll event at the bottom; the presenter's loading flag
                // drops the repeats.
                if (!recyclerView.canScrollVertically(1)) presenter?.loadMore()
            }
        })
    }

    fun setPresenter(presenter: ExtendedContentPresenter) {
        this.presenter = presenter
    }

    fun showItems(items: List<Any>, failed: Boolean) {
        // Stops the refresh spinner whether the load worked or not.
        isRefreshing = false
        // A copy, so the presenter's later appends do not change the adapter's list.
        adapter.updateItems(ArrayList(items))
        if (failed) {
            Toast.makeText(context, R.string.network_error_message, Toast.LENGTH_LONG).show()
        }
    }

    /** Two columns in landscape, one in portrait. */
    fun applyConfiguration(configuration: Configuration) {
        // Changes the span count on the existing manager, so the adapter and scroll listener stay
        // in place.
        layoutManager.spanCount = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1
    }
}
