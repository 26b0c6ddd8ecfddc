/*
 * A one-shot request that follows a person and yields the profile the server returns.
 */
package com.prirera.interact.personprofile

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

/** Follows the person whose id is params[0]. */
class FollowPerson : Requestable<PersonProfile>() {
    override fun getCall(api: INetworkApi, vararg params: String?): Call<PersonProfile> {
        // params[0] must be a decimal integer string, or Integer.valueOf throws before any call is
        // built.
        return api.followPerson(Integer.valueOf(params[0]))
    }
}
