/*
 * Drives the content area screen. load starts two independent requests for a section, one for its
 * content and one for its side menu, and each result is shown only on success. Between onStart and
 * onStop the presenter is registered on the bus, and a selected menu item closes the end drawer.
 */
package com.prirera.interact.content.area

import android.view.Gravity
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.content.area.view.ContentAreaViewImpl
import com.prirera.interact.events.MenuItemSelectedEvent
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.searchEverything.SearchEverythingByFilterAPIResponse
import com.prirera.interact.topMenu.SideMenu
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import retrofit2.Call

/** Loads a section's content and side menu into ContentAreaViewImpl; closes the drawer when a menu item opens. */
class ContentAreaPresenter(private val activity: ContentAreaActivity) {

    private var view: ContentAreaViewImpl? = null

    var title: String? = null

    /**
     * The bus is resolved on every use, so register and unregister each look it up again.
     */
    private val bus get() = ServiceLocator.instance.resolve(Bus::class.java)

    fun setView(view: ContentAreaViewImpl) {
        this.view = view
    }

    fun onCreate() {
        // A missing SectionId extra is logged as "-1".
        ServiceLocator.instance.resolve(IAnalyticsService::class.java)
                .logContentArea(activity.intent.getIntExtra("SectionId", -1).toString())
    }

    fun load(sectionId: Int) {
        SectionContent().get(sectionId.toString()).onSuccess { task -> view?.showContents(task.result.items) }
        GetSideMenu().get(sectionId.toString()).onSuccess { task ->
            view?.showSideMenu(task.result.items)
            // The action menu, if there is one, is visible only when the side menu has items.
            activity.getActionMenu()?.isVisible = task.result.items.isNotEmpty()
        }
    }

    /**
     * Must be paired with onStop; onMenuItemSelected receives events only between the two calls.
     */
    fun onStart() = bus.register(this)

    fun onStop() = bus.unregister(this)

    @Subscribe
    fun onMenuItemSelected(event: MenuItemSelectedEvent) {
        view?.closeDrawer(Gravity.END)
    }
}

class SectionContent : Requestable<SearchEverythingByFilterAPIResponse>() {
    override fun getCall(api: INetworkApi, vararg params: String?): Call<SearchEverythingByFilterAPIResponse> =
            api.searchSectionDefault(0, 50, params[0]!!.toInt())
}

class GetSideMenu : Requestable<SideMenu>() {
    /**
     * params[0] must hold the section id.
     */
    override fun getCall(api: INetworkApi, vararg params: String?): Call<SideMenu> = api.getSideMenu(params[0]!!.toInt())
}
