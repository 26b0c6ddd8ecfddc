/*
 * Builds the request that subscribes to a blog post, parsing the first two string parameters as
 * integers.
 */
package com.prirera.interact.blogs

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class SubscribeBlogPostItem : Requestable<Void>() {
    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        return api.subscribeToBlogPost(params[0].toInt(), params[1].toInt())
    }
}
