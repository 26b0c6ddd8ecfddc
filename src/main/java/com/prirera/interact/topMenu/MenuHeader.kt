/*
 * A menu title row with no children and no tap action; it never starts expanded.
 */
package com.prirera.interact.topMenu

import android.content.Context

/** The title row above the top menu's sections. */
class MenuHeader(private val title: String) : BaseMenuItem() {
    override fun getTitle() = title
    override fun getChildren(): List<IMenuItem>? = null
    override fun isExpandedByDefault() = false
    override fun open(context: Context) {}
}
