/*
 * Holds the top navigation as a tree of TopMenuSection. Each entry is a BaseMenuItem whose
 * server-sent expanded flag serves as its default expansion, and it opens either a content area by
 * id or its url.
 */
package com.prirera.interact.topMenu

import android.content.Context

/** The answer of GET /api/navigation/top-menu. */
class TopMenu(val sections: List<TopMenuSection> = emptyList())

/** A top menu entry: a content area section or a link, with its own child entries. */
class TopMenuSection(
    val id: Int = 0,
    @get:JvmName("title") val title: String? = null,
    val menuType: MenuType = MenuType.ContentArea,
    val url: String? = null,
    val expanded: Boolean = false,
    private val children: List<TopMenuSection>? = null
) : BaseMenuItem() {

    enum class MenuType { ContentArea, Link }

    override fun getTitle() = title
    override fun getChildren() = children
    /**
     * This is only the default: once MenuAdapter calls setExpanded, BaseMenuItem's stored value
     * wins.
     */
    override fun isExpandedByDefault() = expanded

    override fun open(context: Context) = openTarget(context, if (menuType == MenuType.ContentArea) id else null, url)
}
