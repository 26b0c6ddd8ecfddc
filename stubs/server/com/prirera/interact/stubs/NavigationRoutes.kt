// Part of the stand-in tenant server: the top menu, sections with their content and side menus, search, favourites and application links.
package com.prirera.interact.stubs

object NavigationRoutes {

    private fun section(id: Int, title: String, vararg children: Map<String, Any?>) =
            mapOf("id" to id, "title" to title, "menuType" to "ContentArea", "children" to children.toList())

    private fun link(title: String, url: String) = mapOf("title" to title, "menuType" to "Link", "url" to url)

    private fun page(id: Int, title: String, sectionId: Int, type: String = "Page") =
            mapOf("id" to id, "title" to title, "type" to type, "sectionId" to sectionId, "url" to "/page/$id")

    fun install(server: TenantServer) {
        val menu = listOf(
                section(10, "News", section(11, "Company news"), section(12, "Team news")),
                section(20, "Policies"),
                link("Handbook", "/page/5"),
                link("Status", "https://status.example.org/"))
        /** Child section to parent section. */
        val parents = mapOf(11 to 10, 12 to 10)
        val items = listOf(
                page(101, "Welcome to the new intranet", 10), page(102, "Quarterly results", 11),
                page(103, "Team offsite", 12), page(104, "Travel policy", 20),
                page(10, "News", 10, "TopMenuSection"))
        val sideMenus = mapOf(10 to listOf(
                mapOf("id" to 11, "title" to "Company news", "type" to "Category"),
                mapOf("id" to 12, "title" to "Team news", "type" to "Category"),
                mapOf("title" to "Newsletter archive", "type" to "Link", "url" to "/page/110")))
        val favourites = mutableMapOf<Int, MutableList<Map<String, Any?>>>()
        fun favouritesOf(userId: Int) = favourites.getOrPut(userId) {
            mutableListOf(mapOf("id" to 101, "title" to "Welcome to the new intranet", "url" to "/page/101"),
                    mapOf("id" to 104, "title" to "Travel policy", "url" to "/page/104"))
        }

        // Bob (person 2) manages a team, so his menu has the managers' section too.
        val managers = section(30, "Managers")
        server.route("GET", "/api/navigation/top-menu") { call ->
            TenantServer.json(mapOf("sections" to if (call.userId == 2) menu + managers else menu))
        }

        server.route("GET", "/api/search") { call ->
            val sectionId = call.query("sectionId")?.toInt()
            val children = call.query("includeChildSections") == "true"
            val term = call.query("searchTerm").orEmpty().trim().takeUnless { it == "*" }.orEmpty()
            val excluded = call.query("excludedTypes")?.split(',').orEmpty()
            val type = call.query("type").orEmpty().takeUnless { it == "All" }.orEmpty()
            val found = items.filter { item ->
                val section = item["sectionId"] as Int
                (sectionId == null || section == sectionId || (children && parents[section] == sectionId)) &&
                        (item["title"] as String).contains(term, ignoreCase = true) &&
                        item["type"] !in excluded && (type.isEmpty() || item["type"] == type)
            }
            val offset = call.query("offset")?.toInt() ?: 0
            val limit = call.query("limit")?.toInt() ?: found.size
            TenantServer.json(mapOf("items" to found.drop(offset).take(limit)))
        }

        server.route("GET", "/api/section/{id}/side-menu") { call ->
            TenantServer.json(mapOf("items" to sideMenus[call.intParam("id")].orEmpty()))
        }

        server.route("GET", "/api/page/favourites") { call -> TenantServer.json(favouritesOf(call.userId!!)) }

        server.route("DELETE", "/api/page/{id}/favourites") { call ->
            val removed = favouritesOf(call.userId!!).removeAll { it["id"] == call.intParam("id") }
            if (removed) TenantServer.json(true) else TenantServer.status(404)
        }

        server.route("GET", "/api/application-links") {
            TenantServer.json(mapOf("links" to listOf(
                    mapOf("title" to "Expenses", "url" to "https://expenses.example.org/"),
                    mapOf("title" to "Handbook", "url" to "/page/5"))))
        }
    }
}
