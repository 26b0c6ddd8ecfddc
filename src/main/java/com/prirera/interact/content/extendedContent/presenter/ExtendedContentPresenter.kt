package com.prirera.interact.content.extendedContent.presenter

import android.app.Activity
import com.prirera.interact.content.extendedContent.viewimpls.ExtendedContentViewImpl
import com.prirera.interact.models.Widget
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.services.WidgetService

/** Loads the first page of a content widget's items into the extended content screen. */
class ExtendedContentPresenter(activity: Activity) : BasePresenter<ExtendedContentViewImpl>() {

    private lateinit var widget: Widget
    private val items = ArrayList<Any>()

    /** Starts over from the first page. */
    fun initialize() {
        items.clear()
    }

    fun setWidget(widget: Widget) {
        this.widget = widget
    }

    override fun attachView(view: ExtendedContentViewImpl) {
        super.attachView(view)
        view.setPresenter(this)
        loadMore()
    }

    /** Loads the page after the items loaded so far and shows them all. */
    fun loadMore() {
        WidgetService.request { it.getWidgetContent(widget.id.toInt(), items.size, PAGE_SIZE) }
            .continueWith { task ->
                if (!task.isFaulted) {
                    items.addAll(task.result.items.orEmpty())
                }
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
