/*
 * The cache lives per service instance; AuthenticationService.logout clears it on sign-out.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.topMenu.TopMenuSection

/** The top menu, fetched once and kept until clearCache. */
interface IMenuService {
    fun getMenu(): Task<List<TopMenuSection>>
    fun clearCache()
}
