/*
 * Declares the blog post operations as asynchronous bolts Tasks: reads return the post, its
 * comments or the replies, while like, unlike and unsubscribe complete with Void.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.comments.models.BlogCommentReplies
import com.prirera.interact.blogs.comments.models.BlogCommentReply
import com.prirera.interact.blogs.comments.models.BlogComments

/** A blog post, its comments and replies, their likes and the post's subscription, from the tenant. */
interface IBlogPostLikesAndCommentsService {
    fun getBlogPost(blogId: Int, postId: Int): Task<BlogPostItem>
    fun getComments(blogId: Int, postId: Int): Task<BlogComments>
    fun getReplies(comment: BlogCommentReply): Task<BlogCommentReplies>
    fun likeBlogPost(post: BlogPostItem): Task<Void>
    fun unlikeBlogPost(post: BlogPostItem): Task<Void>
    /**
     * likeComment and unlikeComment are overloaded: the one-argument forms act on the given
     * comment itself, and the forms that take commentId act on a reply under that comment.
     */
    fun likeComment(comment: BlogCommentReply): Task<Void>
    fun unlikeComment(comment: BlogCommentReply): Task<Void>
    /** Likes a reply to the comment commentId. */
    fun likeComment(commentId: String, reply: BlogCommentReply): Task<Void>
    fun unlikeComment(commentId: String, reply: BlogCommentReply): Task<Void>
    fun isSubscribed(postId: Int, personId: Int): Task<Boolean>
    fun unsubscribe(postId: Int, personId: Int): Task<Void>
}
