/*
 * Holds a content area's own menu as a tree of SideMenuItem, each a BaseMenuItem that MenuAdapter
 * can show. Every parameter has a default, so the JVM class also gets a no-argument constructor.
 */
package com.prirera.interact.topMenu

import android.content.Context

/** The answer of GET api/section/{id}/side-menu: a content area's own menu. */
class SideMenu(val items: List<SideMenuItem> = emptyList())

enum class SideMenuItemType { Category, Link }

/** A side menu entry: a category (a child section) or a link. */
class SideMenuItem(
    val id: Int = 0,
    @get:JvmName("title") val title: String = "",
    val type: SideMenuItemType = SideMenuItemType.Category,
    val url: String? = null,
    private val children: List<SideMenuItem>? = null
) : BaseMenuItem() {

    override fun getTitle() = title
    override fun getChildren() = children
    override fun isExpandedByDefault() = false

    /**
     * A category opens its section by id; a link passes a null id, so openTarget uses the url
     * instead.
     */
    override fun open(context: Context) = openTarget(context, if (type == SideMenuItemType.Category) id else null, url)
}
