/*
 * Turns routes into absolute URLs synchronously and returns each one as an already completed task.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWebRouteService

/** IWebRouteService: relative routes are put on https://<tenant host>. */
class WebRouteService : IWebRouteService {

    override fun resolveAbsoluteUrl(url: String, isRelative: Boolean): Task<String> = Task.forResult(if (!isRelative) url
            else "https://" + ServiceLocator.instance.resolve(ITenantInformationService::class.java).getTenantHost() + url)

    override fun resolveRelativeUrl(url: String): Task<String>? = resolveAbsoluteUrl(url, true)
}
