/*
 * Each match is just a numeric id and its name.
 */
package com.prirera.interact.models

/** People and groups that match a mention search (GET /api/mention). */
class Mentions(val items: List<Item>) {
    class Item(val id: Int, val name: String)
}
