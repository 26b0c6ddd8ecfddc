// Part of the stand-in tenant server: people by id with their managers, follows and profile pictures, additional fields, mobile settings, asset upload.
package com.prirera.interact.stubs

object ProfileRoutes {

    fun install(server: TenantServer) {
        val fields = listOf(mapOf("id" to 1, "name" to "Hobbies"), mapOf("id" to 2, "name" to "Languages"))

        fun person(id: Int, first: String, last: String, job: String, managerID: Int, assetId: Int, workPhone: String?,
                   extension: String?, mobile: String?, values: Map<Int, String>) = mutableMapOf(
                "id" to id, "firstName" to first, "fullName" to "$first $last", "jobTitle" to job,
                "email" to first.toLowerCase() + "@example.com", "workPhone" to workPhone, "phoneExtension" to extension,
                "mobile" to mobile, "primaryDepartment" to "Engineering", "primaryCompany" to "Example Ltd",
                "primaryLocation" to if (id == 2) null else "London", "managerID" to managerID, "assetId" to assetId,
                "additionalFields" to fields.map { it + ("value" to values[it["id"] as Int]) })

        // Alice has the placeholder picture and two numbers; Bob has a picture and only a mobile; Carol manages both.
        val people = mapOf(
                1 to person(1, "Alice", "Archer", "Engineer", 3, 3838, "+44 20 7946 0001", "101", "+44 7700 900001", mapOf(1 to "Chess")),
                2 to person(2, "Bob", "Baker", "Designer", 3, 52, null, null, "+44 7700 900002", mapOf(2 to "French")),
                3 to person(3, "Carol", "Cole", "Head of engineering", 0, 53, "+44 20 7946 0003", null, null, emptyMap()))
        // Who follows whom: follower id to followed id.
        val follows = mutableSetOf<Pair<Int, Int>>()

        fun personFor(call: TenantServer.Call, id: Int) = people[id]?.let { TenantServer.json(it + ("isFollowing" to ((call.userId to id) in follows))) }
                ?: TenantServer.status(404)

        // "me" is the signed-in person: GET /api/people/me.
        server.route("GET", "/api/people/{id}") { call -> personFor(call, call.param("id").toIntOrNull() ?: call.userId!!) }
        server.route("PUT", "/api/people/followers/{id}") { call ->
            follows.add(call.userId!! to call.intParam("id"))
            personFor(call, call.intParam("id"))
        }
        server.route("DELETE", "/api/people/followers/{id}") { call ->
            follows.remove(call.userId!! to call.intParam("id"))
            personFor(call, call.intParam("id"))
        }
        server.route("GET", "/api/additionalfields") { TenantServer.json(fields) }
        server.route("GET", "/mobile/settings") {
            TenantServer.json(mapOf("homepageId" to HomeRoutes.HOMEPAGE_ID, "showFollowUnfollow" to true, "quickEmailEnabled" to true))
        }
        server.route("POST", "/api/asset/upload/assets") { call ->
            if (!call.body.contains("filename=")) return@route TenantServer.status(400)
            val id = server.nextId()
            AssetRoutes.uploaded.add(id)
            TenantServer.json(mapOf("id" to id))
        }
        // Only one's own picture can change; asset 0 removes it.
        server.route("PUT", "/api/people/{id}/profile-picture") { call ->
            val person = people[call.intParam("id")] ?: return@route TenantServer.status(404)
            val assetId = call.jsonObject()["assetId"].asInt
            if (call.userId != person["id"]) return@route TenantServer.status(403)
            if (assetId != 0 && assetId !in AssetRoutes.uploaded) return@route TenantServer.status(400)
            person["assetId"] = assetId
            TenantServer.json(true)
        }
    }
}
