/*
 * Builds the homepage in stages. The mobile settings give the homepage id, the layout for that id
 * gives the widget list, and each widget's items are then fetched in parallel before the list is
 * stored and returned. findWidgetBy reads only the stored list, so it finds nothing until
 * loadWidgets has finished. The companion request helper wraps any INetworkApi call as a task, and
 * other services use it too.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.enums.WidgetType
import com.prirera.interact.extensions.widgetTypeOf
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.MobileSettings
import retrofit2.Call

/** Loads the homepage named by the mobile settings (logged once its layout arrives) and keeps its widgets with their items. */
class WidgetService : IWidgetService {

    private var widgets: List<WidgetEx> = emptyList()

    override fun findWidgetBy(id: String?) = widgets.firstOrNull { it.id == id }

    override fun getMobileSettings(): Task<MobileSettings> = request { it.getMobileSettings() }

    override fun loadWidgets(): Task<List<WidgetEx>> =
        getMobileSettings().onSuccessTask { settings ->
            val id = settings.result.homepageId
            request { it.getHomepageLayout(id) }.onSuccess { layout ->
                ServiceLocator.instance.resolve(IAnalyticsService::class.java).logHomepageLoaded(id.toString())
                layout.result
            }
        }.onSuccessTask { layout ->
            val loaded = layout.result.widgets.orEmpty().map { WidgetEx(it) }
            // whenAll waits for every widget; because loadItems turns request errors into a
            // completed task, one failing widget does not fail the homepage.
            Task.whenAll(loaded.map { loadItems(it) }).onSuccess {
                // The list is replaced only after all item loads end, so a failure earlier in the
                // chain keeps the previous widgets.
                widgets = loaded
                loaded
            }
        }

    /** Puts the widget's items in its LiveData; a widget whose items fail to load keeps none. */
    private fun loadItems(widget: WidgetEx): Task<Unit> {
        val id = widget.id.toInt()
        // The when is used as an expression, so it must cover every WidgetType, and a new type
        // needs a branch here.
        val items: Task<List<Any>> = when (widgetTypeOf(widget)) {
            WidgetType.mobile_content -> request { it.getWidgetContent(id) }.onSuccess { it.result.items.orEmpty() }
            WidgetType.mandatoryreads -> request { it.getMandatoryItems() }.onSuccess { it.result.orEmpty() }
            WidgetType.mobile_timeline -> request { it.getWidgetTimeline(id) }.onSuccess { it.result.items.orEmpty() }
        }
        // UI_THREAD_EXECUTOR runs this on the main thread, where setting a LiveData value is
        // allowed.
        return items.continueWith({ task ->
            if (task.isFaulted) {
                ServiceLocator.instance.resolve(IAnalyticsService::class.java).recordThrowable(task.error)
            } else {
                widget.widgetItems.value = task.result
            }
        }, Task.UI_THREAD_EXECUTOR)
    }

    companion object {
        /** The intent extra that carries a widget id to the extended screens. */
        @JvmStatic
        fun getWidgetIdKey() = "WIDGET_ID"

        /** Runs one tenant API call as a task that completes on the main thread. */
        fun <T> request(call: (INetworkApi) -> Call<T>): Task<T> = object : Requestable<T>() {
            override fun getCall(api: INetworkApi, vararg params: String?): Call<T> = call(api)
        }.get()
    }
}
