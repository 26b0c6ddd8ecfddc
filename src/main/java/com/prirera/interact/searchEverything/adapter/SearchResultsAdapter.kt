/*
 * Only a nested callback interface; the outer class has no members and holds no state.
 */
package com.prirera.interact.searchEverything.adapter

import android.view.View

/** The search screen's lists report their row clicks through [ClickListener]. */
class SearchResultsAdapter {
    interface ClickListener {
        /** The row at position was clicked; view is the clicked view (a row, or a header's clear button). */
        fun onItemClick(position: Int, view: View)
    }
}
