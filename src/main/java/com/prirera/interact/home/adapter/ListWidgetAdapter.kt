/*
 * Uses the list cell for every item; WidgetAdapter binds title, summary and image, and false drops
 * the banner.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import com.prirera.interact.R

/** A widget's content items as a vertical list of titles and summaries. */
class ListWidgetAdapter(context: Context) : WidgetAdapter(context, false) {
    override fun getItemLayout(position: Int) = R.layout.widget_list_cell
}
