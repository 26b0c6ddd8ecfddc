/*
 * Shows a tree of menu items as a flat, expandable RecyclerView list. The constructor walks the
 * tree depth-first into allItems, stamping each item's index, parent group id and depth, and
 * copies the rows that start visible into visibleItems. Adapter positions, view types and binding
 * all read visibleItems. A click on a row with children splices its rows into or out of
 * visibleItems and notifies that range. A click on a leaf opens the item and logs it through the
 * analytics service.
 */
package com.prirera.interact.topMenu

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IContextService

class MenuAdapter(itemsUnsorted: List<IMenuItem>) : RecyclerView.Adapter<MenuViewHolder>() {

    /**
     * Every item, with each parent placed directly before its subtree; expanding searches here for
     * children.
     */
    private val allItems = ArrayList<IMenuItem>()
    /**
     * The rows on screen, in the same relative order as allItems; adapter positions index into
     * this list.
     */
    private val visibleItems = ArrayList<IMenuItem>()

    /**
     * One counter shared across the whole recursive walk, so indices are unique over the tree.
     */
    private var nextPosition = 0

    init {
        for (item in itemsUnsorted) {
            item.setIndex(nextPosition)
            allItems.add(item)
            visibleItems.add(item)
            nextPosition++
            addChildItems(item, 1)
        }
    }

    private fun addChildItems(item: IMenuItem, depth: Int) {
        val children = item.getChildren()

        if (children == null || children.isEmpty()) return

        for (child in children) {
            child.setIndex(nextPosition)
            // Children are tied to their parent only through this group id, and expanding and
            // collapsing both match on it.
            child.setParentGroupId(item.getGroupId())
            child.setDepth(depth)
            allItems.add(child)

            // A child is stored in allItems either way, but it is shown only when its direct
            // parent starts expanded and is shown itself.
            if (item.isExpanded() && visibleItems.contains(item)) {
                visibleItems.add(child)
            }

            nextPosition += 1
            addChildItems(child, depth + 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        val view = inflater.inflate(viewType, parent, false)
        val holder = MenuViewHolder(view)

        // The listener reads the holder's current position on each click, so it stays correct
        // after the holder is rebound to another row.
        view.setOnClickListener { handleItemClick(holder) }
        return holder
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = visibleItems[position]
        holder.getTitleView().text = item.getTitle()

        // Header rows get only a title; arrow, colour and expansion state are skipped.
        if (item is MenuHeader) return

        val arrowView = holder.getArrowView()
        val hasChildren = (item.getChildren()?.count() ?: 0) > 0

        // INVISIBLE rather than GONE keeps the arrow's space in the layout for leaf rows.
        arrowView?.visibility = if (hasChildren) View.VISIBLE else View.INVISIBLE

        val depth = item.getDepth()
        val background = holder.getBackgroundView()
        val backgroundColor = colorForDepth(depth)
        background.setBackgroundColor(backgroundColor)

        val isActivated = item.isExpanded()
        arrowView?.isActivated = isActivated
        holder.getTitleView().isActivated = isActivated

        val childrenView = holder.getChildrenView()

        if (isActivated) {
            childrenView?.visibility = View.VISIBLE
            // An expanded arrow turns a quarter turn, with the opposite sign in right-to-left
            // layouts.
            arrowView?.rotation = if (DeviceHelper.isRightToLeft()) -90f else 90f
        } else {
            childrenView?.visibility = View.GONE
            arrowView?.rotation = 0f
        }
    }

    override fun getItemCount(): Int {
        return visibleItems.count()
    }

    private fun handleItemClick(holder: MenuViewHolder) {
        val position = holder.adapterPosition
        // A row being removed or inserted has no position until the next layout.
        if (position == RecyclerView.NO_POSITION) return
        val clickedItem = visibleItems[position]

        if (clickedItem.getChildren()?.count() ?: 0 > 0) {
            toggleItem(clickedItem, position)
        } else {
            trackItemClick(holder)
        }
    }

    private fun trackItemClick(holder: MenuViewHolder) {
        // Position is read again; handleItemClick has already ruled out NO_POSITION.
        val position = holder.adapterPosition
        val clickedItem = visibleItems[position]
        val context = holder.itemView.context
        clickedItem.open(context)

        ServiceLocator.instance.resolve(IAnalyticsService::class.java)
                .logMenuItem(clickedItem)
    }

    private fun toggleItem(item: IMenuItem, position: Int) {
        if (item.isExpanded()) {
            item.setExpanded(false)

            // The descendants sit directly after the row in visibleItems, which is why one
            // contiguous range from position + 1 is reported as removed.
            val descendants = collectDescendants(item)

            for (descendant in descendants) {
                // Nested rows are collapsed too, so a later expand shows only direct children.
                descendant.setExpanded(false)
            }

            visibleItems.removeAll(descendants)

            notifyItemRangeRemoved(
                    position + 1,
                    descendants.size
            )
        } else {
            item.setExpanded(true)

            val children = ArrayList<IMenuItem>()

            // Scanning allItems in tree order yields the children in the order they appear in the
            // tree.
            for (candidate in allItems) {
                if (candidate.getParentGroupId() == item.getGroupId()) {
                    children.add(candidate)
                }
            }

            visibleItems.addAll(
                    position + 1,
                    children
            )

            notifyItemRangeInserted(
                    position + 1,
                    children.size
            )
        }

        // The toggled row is rebound so that its arrow and activated state follow the new
        // expansion.
        notifyItemChanged(position)
    }

    /**
     * Adds the visible rows whose parent group id matches the item's, then recurses into each of
     * them; for example, with A showing B and C, and B showing D, collecting A yields [B, C, D].
     */
    private fun collectDescendants(item: IMenuItem, list: ArrayList<IMenuItem> = ArrayList()): List<IMenuItem> {

        val children = visibleItems
                .filter { it.getParentGroupId() == item.getGroupId() }

        list.addAll(children)

        val itemChildren = item.getChildren()

        if (itemChildren == null || itemChildren.isEmpty()) {
            return list
        }

        for (child in children) {
            collectDescendants(child, list)
        }

        return list
    }

    // Deeper levels get a more opaque version of the sub-item background
    private fun colorForDepth(depth: Int): Int {
        // Alpha grows linearly with depth: with a base alpha of 40, depth 1 gives 40 and depth 3
        // gives 120, while depth 0 gives a fully transparent background.
        val alpha = baseAlpha * depth
        return Color.argb(alpha, baseRed, baseGreen, baseBlue)
    }

    /**
     * The returned layout id doubles as the view type passed to onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = visibleItems[position]

        return when {
            item is MenuHeader -> {
                R.layout.top_menu_header
            }
            item.isSubItem() -> {
                R.layout.top_menu_subitem
            }
            else -> {
                R.layout.top_menu_item
            }
        }
    }

    /**
     * Discards the user's expansions and shows every item at its default expansion; the set of
     * items is unchanged.
     */
    fun refresh() {
        visibleItems.clear()

        for (item in allItems) {
            item.setExpanded(item.isExpandedByDefault())
        }

        val topLevelItems = allItems.filterNot { it.isSubItem() }

        addVisibleItems(topLevelItems)

        // The whole list may change shape, so a full change is signalled.
        notifyDataSetChanged()
    }

    /**
     * Appends each item and, depth-first, the children of the expanded ones, keeping the same
     * order as allItems.
     */
    private fun addVisibleItems(list: List<IMenuItem>) {
        for (item in list) {
            visibleItems.add(item)

            val children = item.getChildren()

            if (children != null && children.any()) {
                if (item.isExpanded()) {
                    addVisibleItems(children)
                }
            }
        }
    }

    companion object {
        /**
         * Resolved once when the class is first used, so the context service must already be
         * registered with ServiceLocator.
         */
        private val subItemBackground = ContextCompat.getColor(
                ServiceLocator.instance.resolve(IContextService::class.java).appContext,
                R.color.top_menu_subitem_bg
        )

        /**
         * The colour int is split into its ARGB channels: bits 24 to 31 hold alpha, 16 to 23 red,
         * 8 to 15 green and 0 to 7 blue.
         */
        private val baseAlpha = subItemBackground shr 24 and 0xff
        private val baseRed = subItemBackground shr 16 and 0xff
        private val baseGreen = subItemBackground shr 8 and 0xff
        private val baseBlue = subItemBackground and 0xff
    }
}
