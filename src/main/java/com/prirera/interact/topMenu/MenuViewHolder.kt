/*
 * Holds one menu row view and looks up its parts on every call instead of caching them. The arrow
 * and the children marker may be absent from a row's layout, so those getters can return null. The
 * background is the whole row view.
 */
package com.prirera.interact.topMenu

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R

/** A menu row: title, and for items also the arrow, the background and the children marker. */
class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun getTitleView(): TextView = itemView.findViewById(R.id.title)
    fun getArrowView(): View? = itemView.findViewById(R.id.arrow)
    fun getBackgroundView(): View = itemView
    fun getChildrenView(): View? = itemView.findViewById(R.id.children)
}
