/*
 * One type, BlogCommentReply, serves as both a comment and a reply. The two wrapper classes differ
 * only in the name of the field that holds the list.
 */
package com.prirera.interact.blogs.comments.models

// A blog post's comments and a comment's replies, as the tenant answers them.

/** A comment or a reply; authorIconUrl is the author's icon asset id. */
class BlogCommentReply(
    val id: Int,
    val blogId: Int,
    val postId: Int,
    val text: String,
    val authorName: String,
    val authorIconUrl: Int,
    val timestamp: String,
    var likes: Int,
    var liked: Boolean
)

class BlogComments(val comments: List<BlogCommentReply>)

class BlogCommentReplies(val replies: List<BlogCommentReply>)
