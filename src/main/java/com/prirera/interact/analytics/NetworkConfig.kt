package com.prirera.interact.analytics

import com.prirera.analytics.interfaces.INetworkConfig
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService

/** Analytics go to the tenant the app talks to; read on each event, as the host setting may change. */
class NetworkConfig : INetworkConfig {
    override val endpoint: String
        get() = "https://" + ServiceLocator.instance.resolve(ITenantInformationService::class.java).getTenantHost()
}
