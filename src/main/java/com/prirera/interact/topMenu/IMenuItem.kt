/*
 * Models the rows of an expandable menu tree. IMenuItem is what MenuAdapter reads, and
 * BaseMenuItem holds the per-row tree state that the adapter writes: index, parent group, depth
 * and the expanded flag. Subclasses therefore only supply a title, children, default expansion and
 * a tap action. The state fields are @Transient, so serializers that skip transient fields leave
 * them out. Index and parent group stay -1 until the adapter sets them. openTarget is the shared
 * tap action: it starts a screen for the item, then posts MenuItemSelectedEvent on the Otto bus.
 */
package com.prirera.interact.topMenu

import android.content.Context
import android.content.Intent
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.events.MenuItemSelectedEvent
import com.prirera.interact.extensions.launchIntent
import com.prirera.interact.navigation.SectionTypeWebView
import com.squareup.otto.Bus

/**
 * A row of a menu that MenuAdapter shows: a title, optional children, and its place in the tree.
 */
interface IMenuItem {
    fun getTitle(): String?
    fun getChildren(): List<IMenuItem>?
    fun setIndex(index: Int)
    /** The index doubles as the group id, so it is unique within one adapter. */
    fun getGroupId(): Int
    fun setParentGroupId(groupId: Int)
    fun getParentGroupId(): Int
    fun setDepth(depth: Int)
    fun getDepth(): Int
    fun isSubItem(): Boolean
    fun isExpanded(): Boolean
    fun setExpanded(expanded: Boolean)
    fun isExpandedByDefault(): Boolean
    fun open(context: Context)
}

/** The tree state MenuAdapter keeps on every item. */
abstract class BaseMenuItem : IMenuItem {
    @Transient private var index = -1
    @Transient private var parentGroupId = -1
    @Transient private var depth = 0
    @Transient private var expanded: Boolean? = null

    override fun setIndex(index: Int) { this.index = index }
    override fun getGroupId() = index
    override fun setParentGroupId(groupId: Int) { parentGroupId = groupId }
    override fun getParentGroupId() = parentGroupId
    override fun setDepth(depth: Int) { this.depth = depth }
    override fun getDepth() = depth
    /**
     * Depth 0 is a top-level row; any deeper row counts as a sub-item.
     */
    override fun isSubItem() = depth > 0
    /**
     * Until setExpanded is called, expanded is null and the subclass default decides. For example,
     * a TopMenuSection sent with expanded = true reads as expanded until it is collapsed once.
     */
    override fun isExpanded() = expanded ?: isExpandedByDefault()
    override fun setExpanded(expanded: Boolean) { this.expanded = expanded }

    /** Opens a section in ContentAreaActivity, else the link through SectionTypeWebView; then drawers close. */
    protected fun openTarget(context: Context, sectionId: Int?, url: String?) {
        // A section id takes precedence over the url, which is used only when sectionId is null;
        // the item's title travels with either target.
        if (sectionId != null) {
            context.launchIntent(Intent(context, ContentAreaActivity::class.java)
                    .putExtra("SectionId", sectionId).putExtra("Title", getTitle()))
        } else {
            SectionTypeWebView(url ?: "").also { it.title = getTitle() }.navigate(context)
        }
        // Posted after either kind of launch, so every opened item announces the selection,
        // whether it is a section or a link.
        ServiceLocator.instance.resolve(Bus::class.java).post(MenuItemSelectedEvent())
    }
}
