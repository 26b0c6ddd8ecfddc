package com.prirera.interact.models

/** A content widget's items from GET /api/widget/mobile-content/{id}. */
class Content(val items: List<Item>?) {
    /** One page or document shown in a content widget; url opens it. */
    class Item(val id: Int, val title: String?, val summary: String?, val imageAssetId: Int, val url: String?)
}
