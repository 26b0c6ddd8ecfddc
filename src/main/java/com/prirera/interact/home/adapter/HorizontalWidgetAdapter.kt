/*
 * Content items shown in sideways image cards, without the broadcast banner.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R

/** A widget's content items as image cards scrolling sideways. */
class HorizontalWidgetAdapter(context: Context) : WidgetAdapter(context, false) {
    override fun getItemLayout(position: Int) = R.layout.widget_horizontal_cell

    /**
     * Replaces WidgetAdapter's vertical default. false keeps items in normal order rather than
     * reversed.
     */
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
}
