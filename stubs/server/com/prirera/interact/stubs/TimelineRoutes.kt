// Part of the stand-in tenant server: the timeline widget's posts, their likes, deletes and attached files.
package com.prirera.interact.stubs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Keeps the timeline in memory: install must run first, since it empties posts and files, seeds
 * three backdated posts with ids from server.nextId() and registers the routes. Each post route
 * finds its post by the id parameter, else 404; like and unlike add or drop the caller's id and
 * return json, delete needs the author (else 403), and the list serves only widget 16, highest id
 * first. Image attachments come back as a generated PNG, not their stored contents.
 */
object TimelineRoutes {

    /** The timeline widget that HomeRoutes puts on the homepage. */
    const val WIDGET_ID = 16

    /** A timeline post; other routes (the composer's) add posts and comments to this store. */
    class Post(val id: Int, val authorId: Int, val body: String,
               val attachments: List<Map<String, String>> = emptyList(), val date: Date = Date()) {
        /** Person ids of the people who like it. */
        val likes = mutableSetOf<Int>()
        val comments = mutableListOf<Map<String, Any?>>()
    }

    /** This server's posts (shown newest first); install starts them afresh. */
    var posts = mutableListOf<Post>()
        private set

    /** Attached files' contents by file name, served at /api/timeline/file/{name}. */
    var files = mutableMapOf<String, String>()
        private set

    // Authors' names and avatar assets, as the profile routes know them.
    val authors = mapOf(1 to ("Alice Archer" to 3838), 2 to ("Bob Baker" to 52))

    /** An attachment as posts carry it; its contents go in files. */
    fun attachment(name: String, contentType: String) = mapOf("name" to name,
            "extension" to name.substringAfterLast('.'), "contentType" to contentType, "url" to "/api/timeline/file/$name")

    /** The post as the app reads it, for the user with this person id. */
    fun json(post: Post, userId: Int?): Map<String, Any?> {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return mapOf("id" to post.id.toString(), "authorId" to post.authorId, "title" to authors[post.authorId]?.first,
                "avatarAssetId" to (authors[post.authorId]?.second ?: 0), "dateTimeOccurred" to format.format(post.date),
                "body" to post.body, "likesEnabled" to true, "isLikedByMe" to (userId in post.likes), "attachments" to post.attachments)
    }

    fun install(server: TenantServer) {
        posts = mutableListOf()
        files = mutableMapOf()
        fun seed(authorId: Int, body: String, hoursAgo: Int, vararg attached: Pair<String, String>) {
            attached.forEach { files[it.first] = "Contents of " + it.first }
            posts.add(Post(server.nextId(), authorId, body, attached.map { attachment(it.first, it.second) },
                    Date(System.currentTimeMillis() - hoursAgo * 3_600_000L)))
        }
        seed(2, "Welcome to the new intranet!", 30)
        seed(1, "Photos from the summer party", 5, "party-1.jpg" to "image/jpeg", "party-2.jpg" to "image/jpeg",
                "party-3.jpg" to "image/jpeg")
        seed(1, "The papers for Monday's meeting", 1, "agenda.pdf" to "application/pdf", "budget.xlsx" to "application/vnd.ms-excel",
                "notes.docx" to "application/msword", "plan.pptx" to "application/vnd.ms-powerpoint")

        fun post(call: TenantServer.Call) = posts.firstOrNull { it.id == call.intParam("id") }

        server.route("GET", "/api/widget/mobile-timeline/{id}") { call ->
            if (call.intParam("id") != WIDGET_ID) return@route TenantServer.status(404)
            TenantServer.json(mapOf("items" to posts.sortedByDescending { it.id }.map { json(it, call.userId) }))
        }
        server.route("PUT", "/api/timeline/{id}/like") { call ->
            val post = post(call) ?: return@route TenantServer.status(404)
            post.likes.add(call.userId!!)
            TenantServer.json(json(post, call.userId))
        }
        server.route("DELETE", "/api/timeline/{id}/unlike") { call ->
            val post = post(call) ?: return@route TenantServer.status(404)
            post.likes.remove(call.userId!!)
            TenantServer.json(json(post, call.userId))
        }
        // Only the author may delete a post.
        server.route("DELETE", "/api/timeline/{id}") { call ->
            val post = post(call) ?: return@route TenantServer.status(404)
            if (post.authorId != call.userId) return@route TenantServer.status(403)
            posts.remove(post)
            TenantServer.json(true)
        }
        // Open, as the asset route is: the app loads a post's pictures through Glide, without the bearer token.
        // A picture is served as a generated PNG.
        server.route("GET", "/api/timeline/file/{name}", open = true) { call ->
            val name = call.param("name")
            val contents = files[name] ?: return@route TenantServer.status(404)
            val picture = posts.flatMap { it.attachments }.any { it["name"] == name && it["contentType"].orEmpty().startsWith("image/") }
            if (picture) AssetRoutes.png(0x1976D2, 16) else TenantServer.status(200).setBody(contents)
        }
    }
}
