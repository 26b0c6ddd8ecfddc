/*
 * Recent search record; reordering RecordType would change what the stored type ints mean.
 */
package com.prirera.interact.searchEverything.model

/** One recent search: its term and its kind, stored as a RecordType ordinal. */
class RecentSearchEverythingRecords(val term: String, val type: Int) {
    enum class RecordType { SearchEverythingTerm }
}
