/*
 * Runs a search screen that keeps its history as a JSON array of RecentSearchEverythingRecords
 * under one preferences key. Every search logs the term to analytics and moves the term to the top
 * of that history. It then redraws the recent list and fetches results, whose titles fill a text
 * view. Tapping a history row repeats that search, and tapping the clear control deletes the
 * stored history.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import bolts.Continuation
import bolts.Task
import com.google.gson.Gson
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.main.BaseRecentsSearchAdapter
import com.prirera.interact.searchEverything.SearchEverything
import com.prirera.interact.searchEverything.SearchEverythingByFilterAPIResponse
import com.prirera.interact.searchEverything.adapter.RecentSearchEverythingAdapter
import com.prirera.interact.searchEverything.adapter.SearchResultsAdapter
import com.prirera.interact.searchEverything.model.RecentSearchEverythingRecords
import kotlinx.android.synthetic.main.activity_search.*

/** The search screen: a search field, the last search's result titles and the recent searches (newest first). */
class SearchActivity : BaseMVPActivity(), SearchResultsAdapter.ClickListener {

    // Rows are a mix of one Header, shown when any records exist, and one Item per record.
    private val adapter = RecentSearchEverythingAdapter()
    // Resolved on each use, so it always goes through the registered ISharedPreferencesService.
    private val preferences get() = ServiceLocator.instance.resolve(ISharedPreferencesService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setToolbarTitleById(toolbar, R.string.search_screen_title)
        adapter.setClickListener(this)
        recent_searches.layoutManager = LinearLayoutManager(this)
        recent_searches.adapter = adapter
        // The listener returns true only for the search key, so any other editor action keeps its
        // default handling.
        search_term.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(search_term.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        showRecords()
    }

    override fun onItemClick(position: Int, view: View) {
        // The clear control wipes both the stored list and the rows on screen; a null value
        // removes the key, so loadRecords then returns an empty list.
        if (view.id == R.id.clear) {
            preferences.putString(RECENT_SEARCHES_KEY, null)
            adapter.clear()
        } else {
            // Only a row other than the clear control reaches here, and it is cast to Item to read
            // its term, so such a tap is expected to land on a record row.
            val term = (adapter.getItem(position) as BaseRecentsSearchAdapter.Item).record.term
            search_term.setText(term)
            search(term)
        }
    }

    private fun search(term: String) {
        // A term that is empty or only spaces (for example "   ") is dropped before it is logged
        // or stored.
        if (term.isBlank()) return
        ServiceLocator.instance.resolve(IAnalyticsService::class.java).logSearch(term)
        val record = RecentSearchEverythingRecords(term, RecentSearchEverythingRecords.RecordType.SearchEverythingTerm.ordinal)
        // New term first, earlier copies of it removed: a stored list [b, a] followed by a search
        // for a becomes [a, b]; a search for c gives [c, b, a].
        val records = listOf(record) + loadRecords().filter { it.term != term }
        preferences.putString(RECENT_SEARCHES_KEY, Gson().toJson(records))
        showRecords()
        // The result is written on the UI thread; a failure shows the search_failed text, and
        // success shows one title per line.
        SearchEverything().get(term).continueWith(Continuation<SearchEverythingByFilterAPIResponse, Unit> { task ->
            search_results.text = if (task.isFaulted) getString(R.string.search_failed)
                else task.result.items.joinToString("\n") { it.title }
        }, Task.UI_THREAD_EXECUTOR)
    }

    // Returns an empty list when nothing is stored, so a first run shows no header.
    private fun loadRecords(): List<RecentSearchEverythingRecords> =
        preferences.getString(RECENT_SEARCHES_KEY, null)?.let { Gson().fromJson(it, Array<RecentSearchEverythingRecords>::class.java).toList() } ?: emptyList()

    private fun showRecords() {
        val records = loadRecords()
        val rows = ArrayList<Any>()
        // The header appears only above at least one record, so an empty history shows an empty
        // list.
        if (records.isNotEmpty()) rows.add(BaseRecentsSearchAdapter.Header(getString(R.string.recent_searches)))
        records.mapTo(rows) { BaseRecentsSearchAdapter.Item(it) }
        adapter.setItems(rows)
    }

    companion object {
        private const val RECENT_SEARCHES_KEY = "recent_searches"
    }
}
