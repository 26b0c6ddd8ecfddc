package com.prirera.interact.models.favourites

/** A page the user marked as a favourite (GET /api/page/favourites). */
class Favourite(val id: Int = 0, val title: String = "", val url: String? = null)
