/*
 * Runs the application links screen. Attaching a view starts a GetApplinks request, and the links
 * reach the view only on success, so a failed load leaves the list as it was. Opening a link
 * builds a SectionTypeWebView from the link's url and title and navigates with the presenter's
 * context.
 */
package com.prirera.interact.applinks

import android.content.Context
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.applinks.model.ApplinksRequest
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.navigation.SectionTypeWebView
import retrofit2.Call

interface AppLinksView : MvpView {
    fun showLinks(links: List<ApplinksRequest.Applink>)
}

/** Loads the user's application links when its view attaches; opens one through SectionTypeWebView. */
class AppLinksPresenter(private val context: Context) : BasePresenter<AppLinksView>() {

    override fun attachView(view: AppLinksView) {
        super.attachView(view)
        // A new request runs on every attach.
        GetApplinks().get().onSuccess { task -> getView()?.showLinks(task.result.links) }
    }

    fun openLink(link: ApplinksRequest.Applink) {
        SectionTypeWebView(link.url).also { it.title = link.title }.navigate(context)
    }
}

class GetApplinks : Requestable<ApplinksRequest>() {
    /**
     * The params are ignored because this request takes no arguments.
     */
    override fun getCall(api: INetworkApi, vararg params: String?): Call<ApplinksRequest> = api.getApplinks()
}
