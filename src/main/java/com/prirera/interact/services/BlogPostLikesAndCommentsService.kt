/*
 * Implements each service method as a single tenant API call, wrapped into a bolts Task by the
 * private request helper. Nothing is cached, so every call reaches the network, and each task's
 * result is whatever the matching INetworkApi method returns.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.comments.models.BlogCommentReply
import retrofit2.Call

/** IBlogPostLikesAndCommentsService on the tenant API; comments and replies are read newest first, 50 at most. */
class BlogPostLikesAndCommentsService : IBlogPostLikesAndCommentsService {

    /**
     * The anonymous Requestable's getCall ignores params, because the caller's lambda already
     * captures every argument; for the same reason get() is called with none.
     */
    private fun <T> request(call: (INetworkApi) -> Call<T>): Task<T> = object : Requestable<T>() {
        override fun getCall(api: INetworkApi, vararg params: String?): Call<T> = call(api)
    }.get()

    override fun getBlogPost(blogId: Int, postId: Int) = request { it.getBlogPost(blogId, postId) }

    override fun getComments(blogId: Int, postId: Int) = request { it.getBlogComments(blogId, postId, 50, "newest") }

    override fun getReplies(comment: BlogCommentReply) =
        request { it.getBlogCommentReplies(comment.blogId, comment.postId, comment.id, 50, "newest") }

    override fun likeBlogPost(post: BlogPostItem) = request { it.likeBlogPost(post.blogId, post.id) }

    override fun unlikeBlogPost(post: BlogPostItem) = request { it.unlikeBlogPost(post.blogId, post.id) }

    override fun likeComment(comment: BlogCommentReply) = request { it.likeBlogComment(comment.blogId, comment.postId, comment.id) }

    override fun unlikeComment(comment: BlogCommentReply) = request { it.unlikeBlogComment(comment.blogId, comment.postId, comment.id) }

    /**
     * commentId arrives as a String and is parsed with toInt, so "42" becomes 42 and a non-numeric
     * id throws NumberFormatException; the reply supplies the blog id, the post id and its own id.
     */
    override fun likeComment(commentId: String, reply: BlogCommentReply) =
        request { it.likeBlogCommentReply(reply.blogId, reply.postId, commentId.toInt(), reply.id) }

    override fun unlikeComment(commentId: String, reply: BlogCommentReply) =
        request { it.unlikeBlogCommentReply(reply.blogId, reply.postId, commentId.toInt(), reply.id) }

    /**
     * The subscription calls take only a post id and a person id, with no blog id.
     */
    override fun isSubscribed(postId: Int, personId: Int) = request { it.isSubscribedToBlogPost(postId, personId) }

    override fun unsubscribe(postId: Int, personId: Int) = request { it.unsubscribeFromBlogPost(postId, personId) }
}
