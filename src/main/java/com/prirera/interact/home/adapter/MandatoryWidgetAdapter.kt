/*
 * Lays mandatory-read items out sideways in title cells. It replaces the base binding, which casts
 * items to Content.Item, with one that casts them to MandatoryItem and sets only the title. Every
 * item given to this adapter must therefore be a MandatoryItem.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.models.MandatoryItem

/** The items the person must read, as cards scrolling sideways. */
class MandatoryWidgetAdapter(context: Context) : WidgetAdapter(context, false) {
    override fun getItemLayout(position: Int) = R.layout.widget_title_cell

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With the banner off there are no header rows, so every position maps to an item.
        val item = items[toItemIndex(position)] as MandatoryItem
        (holder as ItemViewHolder).titleView?.text = item.title
    }
}
