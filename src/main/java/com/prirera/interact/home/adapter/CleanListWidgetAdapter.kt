/*
 * Uses the title-only cell for every item; false turns the broadcast banner off. Binding, clicks
 * and the vertical layout come from WidgetAdapter.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import com.prirera.interact.R

/** A widget's content items as a plain vertical list of titles. */
class CleanListWidgetAdapter(context: Context) : WidgetAdapter(context, false) {
    override fun getItemLayout(position: Int) = R.layout.widget_title_cell
}
