/*
 * Request bodies for the two magic-link deliveries, plus Requestable wrappers that send them. Each
 * wrapper keeps its own body and ignores the extra params, and the Void answer carries no content.
 */
package com.prirera.interact.models

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

/** Magic-link requests: the tenant sends a sign-in link for the app's scheme by email or SMS. */
class EmailMagicLink(val email: String, val appScheme: String)

/**
 * Same shape for SMS, with the phone number in place of the email.
 */
class SmsMagicLink(val phoneNumber: String, val appScheme: String)

class EmailMagicLinkCall(private val link: EmailMagicLink) : Requestable<Void>() {
    override fun getCall(api: INetworkApi, vararg params: String?): Call<Void> = api.sendEmailMagicLink(link)
}

class SmsMagicLinkCall(private val link: SmsMagicLink) : Requestable<Void>() {
    override fun getCall(api: INetworkApi, vararg params: String?): Call<Void> = api.sendSmsMagicLink(link)
}
