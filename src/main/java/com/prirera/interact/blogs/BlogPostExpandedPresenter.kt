/*
 * Drives the blog post screen. loadBlogPost reads the blog and post ids from the launching intent
 * and fetches the post; separately it fetches the current person and then asks whether that person
 * is subscribed to the post. loadComments reuses those ids, so it must run after loadBlogPost, and
 * it fetches each comment's replies one by one into that comment's row. Likes change the shown
 * count at once, while the subscription state flips only when its request succeeds. Comment and
 * reply both open the composer with the ids as extras.
 */
package com.prirera.interact.blogs

import android.content.Intent
import android.view.Gravity
import android.widget.ImageView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.IBlogPostExpandedActivity
import com.prirera.interact.blogs.comments.models.BlogCommentReply
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.services.IBlogPostLikesAndCommentsService

/** Loads the post named by the "BlogId"/"PostId" extras, its comments and replies; likes, subscription, composer. */
class BlogPostExpandedPresenter(private val activity: IBlogPostExpandedActivity) : BasePresenter<BlogPostExpandedViewImpl>() {

    private val service = ServiceLocator.instance.resolve(IBlogPostLikesAndCommentsService::class.java)
    /**
     * This stays 0 until loadBlogPost reads the extras, and 0 is also the value when an extra is
     * absent.
     */
    private var blogId = 0
    private var postId = 0
    /**
     * This stays null until the current person loads, and toggleSubscription does nothing while it
     * is null.
     */
    private var personId: Int? = null
    private var subscribed = false

    override fun attachView(view: BlogPostExpandedViewImpl) {
        super.attachView(view)
        view.setPresenter(this)
    }

    fun loadBlogPost() {
        blogId = activity.getIntent().getIntExtra(EXTRA_BLOG_ID, 0)
        postId = activity.getIntent().getIntExtra(EXTRA_POST_ID, 0)
        // A faulted load shows the error text; otherwise the post is bound.
        service.getBlogPost(blogId, postId).continueWith { task ->
            if (task.isFaulted) getView()?.showError() else getView()?.showPost(task.result)
        }
        // onSuccessTask chains person to subscription query, so a failure in either step skips the
        // display.
        ServiceLocator.instance.resolve(IPersonService::class.java).fetchCurrentPerson().onSuccessTask { task ->
            personId = task.result.id
            service.isSubscribed(postId, task.result.id)
        }.onSuccess { task ->
            subscribed = task.result
            getView()?.showSubscribed(subscribed)
        }
    }

    /** Loads the comments with their replies; the screen calls it on every return, so a comment just sent shows up. */
    fun loadComments() {
        // A failed comment load leaves the view unchanged.
        service.getComments(blogId, postId).onSuccess { task ->
            getView()?.showComments(task.result.comments)
            for (comment in task.result.comments)
                // Each comment gets its own request. Replies may arrive in any order, and each
                // reply list goes to the row of the comment it belongs to.
                service.getReplies(comment).onSuccess { getView()?.showReplies(comment, it.result.replies) }
        }
    }

    /** The more action view opens the end drawer, which holds the more panel. */
    fun setMoreActionView(view: ImageView) {
        view.setImageResource(R.drawable.blog_more)
        view.setOnClickListener { activity.openDrawer(Gravity.END) }
    }

    /** Likes or unlikes the post (or, below, a comment) and shows the new count at once. */
    fun toggleLike(post: BlogPostItem) {
        // The request is not awaited, so the local state flips right away. For example, a liked
        // post with 5 likes becomes unliked with 4.
        if (post.liked) service.unlikeBlogPost(post) else service.likeBlogPost(post)
        post.liked = !post.liked
        post.likes += if (post.liked) 1 else -1
        getView()?.showPost(post)
    }

    fun toggleLike(comment: BlogCommentReply) {
        if (comment.liked) service.unlikeComment(comment) else service.likeComment(comment)
        comment.liked = !comment.liked
        comment.likes += if (comment.liked) 1 else -1
        getView()?.showComment(comment)
    }

    fun toggleSubscription() {
        // The subscription can be toggled only after the current person is known.
        val person = personId ?: return
        // Subscribing goes through SubscribeBlogPostItem with both ids passed as strings;
        // unsubscribing goes through the service.
        val request = if (subscribed) service.unsubscribe(postId, person) else SubscribeBlogPostItem().get(postId.toString(), person.toString())
        request.onSuccess {
            // The state flips only after the request succeeds.
            subscribed = !subscribed
            getView()?.showSubscribed(subscribed)
        }
    }

    fun addComment() = openComposer(ComposerPostTextState.BlogPostComment, null)

    fun addReply(comment: BlogCommentReply) = openComposer(ComposerPostTextState.BlogPostReplyToComment, comment.id)

    private fun openComposer(state: ComposerPostTextState, commentId: Int?) {
        // Without an attached view there is no context, so no composer opens.
        val context = getView()?.context ?: return
        val intent = Intent(context, ComposerPostTextActivity::class.java)
            .putExtra("UI_state", state.name)
            .putExtra(ComposerPostTextActivity.EXTRA_BLOG_ID, blogId)
            .putExtra(ComposerPostTextActivity.EXTRA_BLOG_POST_ID, postId)
        // The parent comment id is added only for replies.
        commentId?.let { intent.putExtra(ComposerPostTextActivity.EXTRA_BLOG_COMMENT_ID, it) }
        context.startActivity(intent)
    }

    companion object {
        const val EXTRA_BLOG_ID = "BlogId"
        const val EXTRA_POST_ID = "PostId"
    }
}
