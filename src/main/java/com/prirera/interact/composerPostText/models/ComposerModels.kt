/*
 * Bodies and answers for creating blog comments and replies and uploading their attachments; the
 * actionId of a created comment or reply is what the upload is sent under.
 */
package com.prirera.interact.composerPostText.models

// The composer's request bodies and the tenant's answers to them.

/** The timeline post the tenant created. */
class PostTimeline(val id: String?)

class BlogPostCommentBody(val text: String)

/**
 * parentCommentId carries the EXTRA_BLOG_COMMENT_ID extra of the comment being replied to.
 */
class BlogPostCommentReplyBody(val text: String, val parentCommentId: Int)

/** The new comment; its actionId names it in the attachment upload path. */
class AddBlogPostComment(val actionId: Int)

class AddBlogPostCommentReply(val actionId: Int)

/** The tenant's answer to an attachment upload; only its status is read. */
class AddBlogCommentAttachmentsMultiFileBody
