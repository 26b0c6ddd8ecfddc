// Part of the stand-in tenant server (not the real one): blogs, their posts, comments, replies, likes and subscriptions.
package com.prirera.interact.stubs

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

object BlogRoutes {

    /** A comment on a post, or (with parentId) a reply to a comment; likes holds the person ids that like it. */
    class Comment(val id: Int, val blogId: Int, val postId: Int, val parentId: Int?, val authorId: Int, val text: String,
                  val timestamp: String = time(0), val likes: MutableSet<Int> = mutableSetOf())

    private class Post(val id: Int, val blogId: Int, val title: String, val text: String, val authorId: Int, val timestamp: String) {
        val likes = mutableSetOf<Int>()
    }

    /** Every blog comment and reply; install starts it afresh, ComposerRoutes adds the ones the app posts. */
    var comments = mutableListOf<Comment>()

    /** The UTC time some hours ago, as the tenant writes timestamps. */
    fun time(hoursAgo: Long): String = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)
        .format(Instant.now().minus(hoursAgo, ChronoUnit.HOURS))

    fun install(server: TenantServer) {
        // Blog 1 has post 10 by bob, with alice's comment 100 and bob's reply 101 to it.
        val posts = listOf(Post(10, 1, "Welcome to the new intranet", "<p>It is <b>live</b> from today.</p>", 2, time(5)))
        comments = mutableListOf(Comment(100, 1, 10, null, 1, "Great news", time(3)), Comment(101, 1, 10, 100, 2, "Thanks!", time(2)))
        val subscriptions = mutableSetOf<Pair<Int, Int>>()
        val base = "/api/blog/{blogId}/blog-post/{postId}"

        fun name(personId: Int) = server.users.entries.first { it.value.second == personId }.key
        fun post(call: TenantServer.Call) = posts.firstOrNull { it.blogId == call.intParam("blogId") && it.id == call.intParam("postId") }
        fun comment(call: TenantServer.Call, id: String) = comments.firstOrNull {
            it.blogId == call.intParam("blogId") && it.postId == call.intParam("postId") && it.id == call.intParam(id)
        }
        fun list(call: TenantServer.Call, parentId: Int?) = comments.filter {
            it.blogId == call.intParam("blogId") && it.postId == call.intParam("postId") && it.parentId == parentId
        }.sortedBy { if (call.query("sortBy") == "newest") -it.id else it.id }.take(call.query("limit")?.toInt() ?: Int.MAX_VALUE).map {
            mapOf("id" to it.id, "blogId" to it.blogId, "postId" to it.postId, "text" to it.text, "authorName" to name(it.authorId),
                "authorIconUrl" to 0, "timestamp" to it.timestamp, "likes" to it.likes.size, "liked" to (call.userId in it.likes))
        }
        fun like(likes: MutableSet<Int>?, call: TenantServer.Call): okhttp3.mockwebserver.MockResponse {
            if (likes == null) return TenantServer.status(404)
            if (call.request.method == "POST") likes.add(call.userId!!) else likes.remove(call.userId!!)
            return TenantServer.status(200)
        }

        server.route("GET", base) { call ->
            val post = post(call) ?: return@route TenantServer.status(404)
            TenantServer.json(mapOf("id" to post.id, "blogId" to post.blogId, "title" to post.title, "text" to post.text,
                "authorName" to name(post.authorId), "authorIconUrl" to 0, "timestamp" to post.timestamp,
                "likes" to post.likes.size, "liked" to (call.userId in post.likes)))
        }
        server.route("GET", "$base/comment") { call ->
            if (post(call) == null) TenantServer.status(404) else TenantServer.json(mapOf("comments" to list(call, null)))
        }
        server.route("GET", "$base/comment/{commentId}/reply") { call ->
            val comment = comment(call, "commentId") ?: return@route TenantServer.status(404)
            TenantServer.json(mapOf("replies" to list(call, comment.id)))
        }
        for (method in listOf("POST", "DELETE")) {
            server.route(method, "$base/like") { call -> like(post(call)?.likes, call) }
            server.route(method, "$base/comment/{commentId}/like") { call -> like(comment(call, "commentId")?.likes, call) }
            server.route(method, "$base/comment/{commentId}/reply/{replyId}/like") { call ->
                like(comment(call, "replyId")?.takeIf { it.parentId == call.intParam("commentId") }?.likes, call)
            }
        }
        server.route("GET", "/api/blog/{postId}/person/{id}/is-subscribed") { call ->
            TenantServer.json(call.intParam("postId") to call.intParam("id") in subscriptions)
        }
        server.route("POST", "/api/blog/{postId}/person/{id}/subscribe") { call ->
            subscriptions.add(call.intParam("postId") to call.intParam("id"))
            TenantServer.status(200)
        }
        server.route("POST", "/api/blog/{postId}/person/{id}/unsubscribe") { call ->
            subscriptions.remove(call.intParam("postId") to call.intParam("id"))
            TenantServer.status(200)
        }
    }
}
