/*
 * Builds the Retrofit API for the current tenant host and caches it, rebuilding it when the host
 * differs from the last one it used. A client interceptor adds the stored access token to every
 * request as a Bearer header and reads it fresh each time. So a sign-in or sign-out takes effect
 * without a rebuild.
 */
package com.prirera.interact.api

import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ITenantInformationService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit client on https://<tenant host>; rebuilt when the host setting changes. Requests carry
 * the stored access token, when there is one, as a bearer token.
 */
object NetworkClient {

    const val ACCESS_TOKEN_KEY = "accessToken"

    private var host: String? = null
    private var api: INetworkApi? = null

    /**
     * Synchronized so concurrent callers can't build two clients at once or see api and host half
     * updated.
     */
    @JvmStatic
    @Synchronized
    fun getApi(): INetworkApi {
        val tenantHost = ServiceLocator.instance.resolve(ITenantInformationService::class.java).getTenantHost()
        // Example: built for host a, then the setting changes to b, so the next call builds a new
        // client for b; repeated calls for b reuse it.
        if (api == null || host != tenantHost) {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val token = ServiceLocator.instance.resolve(ISecureTokenService::class.java).get(ACCESS_TOKEN_KEY)
                val request = chain.request()
                chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
            }.build()
            // The base URL ends in a slash, which Retrofit needs for relative endpoint paths.
            api = Retrofit.Builder().baseUrl("https://$tenantHost/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(INetworkApi::class.java)
            host = tenantHost
        }
        return api!!
    }
}
