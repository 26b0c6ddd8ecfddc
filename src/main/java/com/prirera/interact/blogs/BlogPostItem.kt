package com.prirera.interact.blogs

/** One blog post as GET /api/blog/{blogId}/blog-post/{postId} answers it; authorIconUrl is the author's icon asset id. */
class BlogPostItem(
    val id: Int,
    val blogId: Int,
    val title: String,
    val text: String,
    val authorName: String,
    val authorIconUrl: Int,
    val timestamp: String,
    var likes: Int,
    var liked: Boolean
)
