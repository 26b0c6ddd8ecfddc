/*
 * Abstract RecyclerView adapter over a mixed list of the nested Header and Item row classes;
 * subclasses hold the list, create and bind the view holders, and implement setItems and clear.
 */
package com.prirera.interact.main

import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.searchEverything.model.RecentSearchEverythingRecords

/** A list of recent searches: a header row, then one row per search; subclasses bind the rows. */
abstract class BaseRecentsSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Replaces the rows with these Header and Item rows. */
    abstract fun setItems(items: ArrayList<*>)

    abstract fun clear()

    /** The header row, with its title and a clear button. */
    class Header(val title: String)

    /** The row of one recent search. */
    class Item(val record: RecentSearchEverythingRecords)
}
