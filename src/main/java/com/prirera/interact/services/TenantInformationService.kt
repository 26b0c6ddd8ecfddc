/*
 * Resolves the tenant host and loads the tenant's info from the API, keeping the last TenantInfo
 * that loaded successfully in memory.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.TenantInfo
import retrofit2.Call

/** The tenant: its host setting, and its /v2/info kept after loading. */
class TenantInformationService : ITenantInformationService {

    private var info: TenantInfo? = null

    override fun getTenantInfo(): TenantInfo? = info

    override fun loadTenantInfo(): Task<TenantInfo> {
        // The host is read before the request, so apiDomain records the host that was in effect
        // when loading started.
        val host = getTenantHost()
        return object : Requestable<TenantInfo>() {
            override fun getCall(api: INetworkApi, vararg params: String?): Call<TenantInfo> = api.getTenantInfo()
        }.get().onSuccess { task ->
            task.result.also { it.apiDomain = host; info = it }
        }
    }

    /**
     * Until loadTenantInfo succeeds, info is null and this answers false.
     */
    override fun isLockedToSso() = info?.lockedToSso == true

    /**
     * A tenant_host saved in shared preferences wins; otherwise the host comes from the
     * R.string.tenant_host resource.
     */
    override fun getTenantHost(): String =
        ServiceLocator.instance.resolve(ISharedPreferencesService::class.java).getString("tenant_host", null)
            ?: ServiceLocator.instance.resolve(IContextService::class.java).appContext.getString(R.string.tenant_host)
}
