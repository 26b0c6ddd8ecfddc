// Part of the stand-in tenant server: the composer's posts, comments, blog comments with attachments, mention search.
package com.prirera.interact.stubs

import okhttp3.mockwebserver.MockResponse

object ComposerRoutes {

    private class Part(val name: String, val fileName: String?, val type: String?, val content: String)

    /** File names attached to blog comments, by the comment's id. */
    var blogAttachments = mutableMapOf<Int, MutableList<String>>()
        private set

    private fun parts(call: TenantServer.Call): List<Part> {
        val boundary = call.request.getHeader("Content-Type")!!.substringAfter("boundary=")
        return call.body.split("--$boundary").drop(1).dropLast(1).map { part ->
            val (head, content) = part.removePrefix("\r\n").split("\r\n\r\n", limit = 2)
            fun header(pattern: String) = Regex(pattern).find(head)?.groupValues?.get(1)
            Part(header("name=\"([^\"]*)\"")!!, header("filename=\"([^\"]*)\""), header("Content-Type: (.*)")?.trim(),
                    content.removeSuffix("\r\n"))
        }
    }

    fun install(server: TenantServer) {
        blogAttachments = mutableMapOf()

        fun addPost(call: TenantServer.Call, body: String, attachments: List<Map<String, String>>): MockResponse {
            val post = TimelineRoutes.Post(server.nextId(), call.userId!!, body, attachments)
            TimelineRoutes.posts.add(post)
            return TenantServer.json(mapOf("id" to post.id.toString()))
        }
        fun post(call: TenantServer.Call) = TimelineRoutes.posts.firstOrNull { it.id.toString() == call.param("id") }

        // The post's text comes as a JSON string, or with files as the multipart field "message".
        server.route("POST", "/api/timeline") { call -> addPost(call, call.json(String::class.java), emptyList()) }
        server.route("POST", "/api/timelinev2") { call ->
            val parts = parts(call)
            val files = parts.filter { it.fileName != null }
            files.forEach { TimelineRoutes.files[it.fileName!!] = it.content }
            addPost(call, parts.first { it.name == "message" }.content,
                    files.map { TimelineRoutes.attachment(it.fileName!!, it.type ?: "application/octet-stream") })
        }
        server.route("GET", "/api/timeline/{id}/comment") { call ->
            post(call)?.let { TenantServer.json(it.comments) } ?: TenantServer.status(404)
        }
        server.route("POST", "/api/timeline/{id}/comment") { call ->
            val post = post(call) ?: return@route TenantServer.status(404)
            val id = server.nextId().toString()
            post.comments.add(mapOf("id" to id, "authorName" to TimelineRoutes.authors[call.userId]?.first, "body" to call.json(String::class.java)))
            TenantServer.json(mapOf("id" to id))
        }
        server.route("GET", "/api/mention") { call ->
            val term = call.query("searchTerm").orEmpty()
            TenantServer.json(mapOf("items" to TimelineRoutes.authors.filter { it.value.first.contains(term, ignoreCase = true) }
                    .map { mapOf("id" to it.key, "name" to it.value.first) }))
        }

        // A body with parentCommentId is a reply to that comment; the answer's actionId names the new comment.
        val comments = "/api/blog/{blogId}/blog-post/{postId}/comment"
        server.route("POST", comments) { call ->
            val body = call.jsonObject()
            val blogId = call.intParam("blogId")
            val postId = call.intParam("postId")
            val parentId = body["parentCommentId"]?.asInt
            if (parentId != null && BlogRoutes.comments.none { it.id == parentId && it.blogId == blogId && it.postId == postId })
                return@route TenantServer.status(404)
            val comment = BlogRoutes.Comment(server.nextId(), blogId, postId, parentId, call.userId!!, body["text"].asString)
            BlogRoutes.comments.add(comment)
            TenantServer.json(mapOf("actionId" to comment.id))
        }
        server.route("POST", "$comments/{actionId}/attachment") { call ->
            val id = call.intParam("actionId")
            if (BlogRoutes.comments.none { it.id == id }) return@route TenantServer.status(404)
            val names = parts(call).mapNotNull { it.fileName }
            blogAttachments.getOrPut(id) { mutableListOf() }.addAll(names)
            TenantServer.json(mapOf("files" to names))
        }
    }
}
