/*
 * Base for lists that can show one broadcast banner row above their items. hasHeader asks the
 * broadcasts service each time, and headerCount turns the answer into 0 or 1. Positions are
 * translated to item indexes by subtracting that count. Subclasses supply the item layouts and
 * call createHeaderViewHolder for the banner row.
 */
package com.prirera.interact.adapters

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.IBroadcastsService

/** A list whose first row is the current broadcast's banner, when there is one: positions are item indexes + headerCount(). */
abstract class BroadcastHeaderAdapter<T>(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced only through setItems, which copies the new contents in.
     */
    val items: MutableList<T> = ArrayList()

    lateinit var recyclerView: RecyclerView

    /**
     * The header's layout id doubles as its view type, so it can't collide with item types that
     * are also layout ids.
     */
    val headerViewType = R.layout.broadcast_header

    private val broadcastsService get() = ServiceLocator.instance.resolve(IBroadcastsService::class.java)

    /**
     * Open so subclasses can turn the banner off; the answer is read fresh on every call and can
     * change between calls.
     */
    open fun hasHeader() = broadcastsService.hasBroadcast(false)

    fun headerCount() = if (hasHeader()) 1 else 0

    /**
     * With a banner, position 0 is the header and position 3 is item index 2; without one,
     * position 3 is item index 3.
     */
    fun isHeaderPosition(position: Int) = position < headerCount()

    fun toItemIndex(position: Int) = position - headerCount()

    abstract fun getItemLayout(position: Int): Int

    open fun setItems(newList: List<T>) {
        // The copy comes first, so passing items itself doesn't lose its contents when clear runs.
        val copy = ArrayList(newList)
        items.clear()
        items.addAll(copy)
    }

    fun createHeaderViewHolder(): RecyclerView.ViewHolder {
        // Uses recyclerView as the parent for layout params, so it needs onAttachedToRecyclerView
        // to have run first; an unset lateinit throws.
        val view = LayoutInflater.from(context).inflate(R.layout.broadcast_header, recyclerView, false)
        // The banner shows the first broadcast's title, or no text when the list is empty.
        view.findViewById<TextView>(R.id.broadcast_header_title).text = broadcastsService.broadcasts.firstOrNull()?.title
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }
}
