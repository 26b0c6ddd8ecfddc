/*
 * Binds a fixed list of items to rows inflated from navigation_list_item. Callers supply lambdas
 * that title each item, open it, and optionally remove it, so one adapter serves any item type.
 */
package com.prirera.interact.navigation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R

/** A list of titled rows: a tap opens the row's item; the remove button shows when onRemove is given. */
class TitleListAdapter<T>(
    private val items: List<T>,
    private val titleOf: (T) -> String?,
    private val onOpen: (T) -> Unit,
    private val onRemove: ((T) -> Unit)? = null
) : RecyclerView.Adapter<TitleListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.navigation_list_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // A null title leaves the row's text empty, because TextView treats a null text as an
        // empty one.
        holder.itemView.findViewById<TextView>(R.id.title).text = titleOf(item)
        // The listener captures the item bound at this position and is replaced on every bind, so
        // a recycled row always opens its current item.
        holder.itemView.setOnClickListener { onOpen(item) }
        val remove = holder.itemView.findViewById<View>(R.id.remove)
        // Both branches set the visibility, so a recycled row never keeps a state from an earlier
        // binding.
        remove.visibility = if (onRemove == null) View.GONE else View.VISIBLE
        // The listener is attached even when the button is hidden; the safe call does nothing when
        // no onRemove was given.
        remove.setOnClickListener { onRemove?.invoke(item) }
    }
}
