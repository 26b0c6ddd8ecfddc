/*
 * Pages a content widget's items. attachView loads the first page, and each loadMore asks for
 * PAGE_SIZE items starting at an offset equal to the number already held, then appends them.
 * setWidget must run before attachView, because loading reads the widget's id. refresh clears the
 * list and starts again from the first page.
 */
package com.prirera.interact.content.extendedContent.presenter

import android.app.Activity
import com.prirera.interact.content.extendedContent.viewimpls.ExtendedContentViewImpl
import com.prirera.interact.models.Widget
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.services.WidgetService

/** Loads a content widget's items page by page into the extended content screen. */
class ExtendedContentPresenter(activity: Activity) : BasePresenter<ExtendedContentViewImpl>() {

    private lateinit var widget: Widget
    private val items = ArrayList<Any>()
    /**
     * Guards against overlapping requests from repeated scroll callbacks.
     */
    private var loading = false
    private var lastPageLoaded = false

    /** Starts over from the first page. */
    fun initialize() {
        items.clear()
        lastPageLoaded = false
    }

    fun setWidget(widget: Widget) {
        this.widget = widget
    }

    override fun attachView(view: ExtendedContentViewImpl) {
        super.attachView(view)
        view.setPresenter(this)
        loadMore()
    }

    /** Loads the page after the items loaded so far and shows them all; once at a time, until a page comes back short. */
    fun loadMore() {
        if (loading || lastPageLoaded) return
        loading = true
        // The offset is items.size. After two full pages it is 40, so the request asks for items
        // 40 to 59.
        WidgetService.request { it.getWidgetContent(widget.id.toInt(), items.size, PAGE_SIZE) }
            .continueWith { task ->
                loading = false
                if (!task.isFaulted) {
                    val page = task.result.items.orEmpty()
                    items.addAll(page)
                    // A short page ends paging; for example, 13 items back stops it. A failure
                    // leaves paging open, so the next scroll tries again.
                    lastPageLoaded = page.size < PAGE_SIZE
                }
                // The view is updated even on failure, with the items loaded so far and the
                // failure flag.
                getView()?.showItems(items, task.isFaulted)
            }
    }

    fun refresh() {
        initialize()
        loadMore()
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
