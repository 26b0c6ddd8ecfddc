/*
 * Builds the unfollow request by parsing the first string parameter as an integer person id.
 */
package com.prirera.interact.personprofile

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class UnFollowPerson : Requestable<PersonProfile>() {
    override fun getCall(api: INetworkApi, vararg params: String?): Call<PersonProfile> {
        return api.unfollowPerson(Integer.valueOf(params[0]))
    }
}
