/*
 * Holds search results; the defaults give an empty list, a zero id and a blank title.
 */
package com.prirera.interact.searchEverything

/** The answer of GET /api/search: the matching items. */
class SearchEverythingByFilterAPIResponse(val items: List<Item> = emptyList()) {
    class Item(val id: Int = 0, val title: String = "", val url: String? = null)
}
