/*
 * Both resolutions are asynchronous; resolveRelativeUrl can return null instead of a task, so
 * callers must check.
 */
package com.prirera.interact.interfaces

import bolts.Task

/** Turns a tenant route into the absolute URL the web view loads. */
interface IWebRouteService {
    fun resolveAbsoluteUrl(url: String, isRelative: Boolean): Task<String>
    fun resolveRelativeUrl(url: String): Task<String>?
}
