/*
 * A one-shot request that searches all content for a term.
 */
package com.prirera.interact.searchEverything

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

/** GET /api/search for the term in params[0]: the first page of everything, by relevance. */
class SearchEverything : Requestable<SearchEverythingByFilterAPIResponse>() {
    /**
     * Only params[0] is read: calling with no params throws ArrayIndexOutOfBoundsException, and
     * any extra params are ignored.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<SearchEverythingByFilterAPIResponse> =
        api.searchEverything(0, 20, params[0], "All", "relevance")
}
