/*
 * The caller must pass the post id as the first param, e.g. "42" deletes post 42; a missing or
 * non-numeric id throws before any request is made.
 */
package com.prirera.interact.models.timeline

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

/** Deletes the timeline post whose id is params[0]. */
class DeleteTimelinePost : Requestable<Boolean>() {
    override fun getCall(api: INetworkApi, vararg params: String?): Call<Boolean> = api.deleteTimeline(params[0]!!.toInt())
}
