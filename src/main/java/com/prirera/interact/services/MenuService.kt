/*
 * Fetches the top menu sections once and serves the remembered list afterwards until clearCache.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.topMenu.TopMenu
import com.prirera.interact.topMenu.TopMenuSection
import retrofit2.Call

/** IMenuService on GET /api/navigation/top-menu. */
class MenuService : IMenuService {

    private var menu: List<TopMenuSection>? = null

    override fun getMenu(): Task<List<TopMenuSection>> {
        // A cached menu returns a completed task with no network call; two calls made before the
        // first fetch ends each start their own request.
        menu?.let { return Task.forResult(it) }
        // A failed fetch leaves menu null, so the next call tries again.
        return GetTopMenu().get().onSuccess { task -> task.result.sections.also { menu = it } }
    }

    override fun clearCache() {
        menu = null
    }
}

class GetTopMenu : Requestable<TopMenu>() {
    override fun getCall(api: INetworkApi, vararg params: String?): Call<TopMenu> = api.getTopMenu()
}
