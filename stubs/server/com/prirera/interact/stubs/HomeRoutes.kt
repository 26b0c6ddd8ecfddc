// Part of the stand-in tenant server: the homepage layout, content widgets' items, mandatory reads and broadcasts.
package com.prirera.interact.stubs

object HomeRoutes {

    /** The id of the homepage that GET /mobile/settings names. */
    const val HOMEPAGE_ID = 1

    fun install(server: TenantServer) {
        fun widget(id: Int, type: String, layout: String, title: String, buttonText: String? = null) =
            mapOf("id" to id.toString(), "type" to type, "layout" to layout, "title" to title, "buttonText" to buttonText)

        fun item(title: String, summary: String?, imageAssetId: Int = 0, url: String? = null): Map<String, Any?> {
            val id = server.nextId()
            return mapOf("id" to id, "title" to title, "summary" to summary, "imageAssetId" to imageAssetId, "url" to (url ?: "/page/$id"))
        }

        // Widget 16 is a timeline: its posts are served by the timeline routes.
        val homepages = mapOf(HOMEPAGE_ID to listOf(
                widget(11, "Mobile_Content", "list", "News", "All news"),
                widget(12, "Mobile_Content", "listWithPreview", "Featured", "All featured"),
                widget(13, "Mobile_Content", "cleanList", "Policies", "All policies"),
                widget(14, "Mobile_Content", "horizontalScroll", "Gallery"),
                widget(15, "MandatoryReads", "horizontalScroll", "Mandatory reads"),
                widget(16, "Mobile_Timeline", "list", "Timeline", "All posts"),
                widget(17, "Mobile_Content", "list", "Events", "All events")))
        val contents = mapOf(
                11 to List(25) { item("News ${it + 1}", "What happened, part ${it + 1}") },
                12 to listOf(item("Welcome to the team", "Meet our new starters", 42), item("Summer party", "Photos from the day", 43),
                        item("Welcome to the new intranet", "Our first blog post", url = "/blog/1/blog-post/10")),
                13 to listOf(item("Travel policy", null), item("Holiday policy", null)),
                14 to listOf(item("Our office", null, 44), item("Our garden", null, 45)),
                17 to listOf<Map<String, Any?>>())
        val mandatoryReads = listOf(item("Health and safety", null), item("Code of conduct", null))
        val broadcasts = listOf(mapOf("id" to "b1", "title" to "The office is closed on Friday", "acknowledged" to false))

        server.route("GET", "/api/homepage/{id}/layout") { call ->
            homepages[call.intParam("id")]?.let { TenantServer.json(mapOf("widgets" to it)) } ?: TenantServer.status(404)
        }
        server.route("GET", "/api/widget/mobile-content/{id}") { call ->
            val items = contents[call.intParam("id")] ?: return@route TenantServer.status(404)
            val offset = call.query("offset")?.toInt() ?: 0
            val limit = call.query("limit")?.toInt() ?: items.size
            TenantServer.json(mapOf("items" to items.drop(offset).take(limit)))
        }
        server.route("GET", "/api/mandatoryread") { TenantServer.json(mandatoryReads) }
        server.route("GET", "/api/broadcasts/me") { TenantServer.json(mapOf("items" to broadcasts)) }
    }
}
