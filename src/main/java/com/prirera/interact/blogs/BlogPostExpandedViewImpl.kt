/*
 * Fills the blog post screen from one inflated layout: the post block, a subscribe button, an
 * add-comment button and a container of comment rows. showComments creates one row per comment,
 * tagged with the comment's id, so that showComment and showReplies can find the row later. bind
 * is shared by the post and every comment and fills the author, time, text, likes and like button.
 * Every button calls the presenter, so setPresenter must run before any tap.
 */
package com.prirera.interact.blogs

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.blogs.comments.RepliesVerticalLineDecoration
import com.prirera.interact.blogs.comments.adapters.BlogCommentRepliesAdapter
import com.prirera.interact.blogs.comments.models.BlogCommentReply
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.mvp.MvpView

/** The blog post screen's content: the post, its subscription, and its comments each with its replies. */
class BlogPostExpandedViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), MvpView {

    private lateinit var presenter: BlogPostExpandedPresenter

    init {
        LayoutInflater.from(context).inflate(R.layout.view_blog_post_expanded, this, true)
        // presenter is lateinit, so a tap before setPresenter throws.
        findViewById<View>(R.id.blog_subscribe).setOnClickListener { presenter.toggleSubscription() }
        findViewById<View>(R.id.blog_add_comment).setOnClickListener { presenter.addComment() }
    }

    fun setPresenter(presenter: BlogPostExpandedPresenter) {
        this.presenter = presenter
    }

    fun showPost(post: BlogPostItem) {
        findViewById<TextView>(R.id.blog_post_title).text = post.title
        bind(findViewById(R.id.blog_post), post.authorIconUrl, post.authorName, post.timestamp, post.text, post.likes, post.liked) {
            presenter.toggleLike(post)
        }
    }

    fun showError() {
        // The failure message takes the title's place.
        findViewById<TextView>(R.id.blog_post_title).setText(R.string.blog_post_load_failed)
    }

    fun showSubscribed(subscribed: Boolean) {
        findViewById<Button>(R.id.blog_subscribe).setText(if (subscribed) R.string.blog_unsubscribe else R.string.blog_subscribe)
    }

    fun showComments(comments: List<BlogCommentReply>) {
        val list = findViewById<LinearLayout>(R.id.blog_comments)
        // Old rows are cleared first so that reloading after a return does not duplicate comments;
        // the replies inside those rows go with them.
        list.removeAllViews()
        for (comment in comments) {
            val row = LayoutInflater.from(context).inflate(R.layout.view_blog_comment, list, false)
            // The comment id is the tag that commentRow searches for.
            row.tag = comment.id
            list.addView(row)
            row.findViewById<View>(R.id.blog_reply).setOnClickListener { presenter.addReply(comment) }
            showComment(comment)
        }
    }

    fun showComment(comment: BlogCommentReply) {
        bind(commentRow(comment), comment.authorIconUrl, comment.authorName, comment.timestamp, comment.text, comment.likes, comment.liked) {
            presenter.toggleLike(comment)
        }
    }

    fun showReplies(comment: BlogCommentReply, replies: List<BlogCommentReply>) {
        // The row is found again by the tag set in showComments.
        val list = commentRow(comment).findViewById<RecyclerView>(R.id.blog_replies)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = BlogCommentRepliesAdapter(comment.id.toString(), replies, resources)
        // The line width is 2dp converted to pixels; for example, a density of 3 gives 6px.
        list.addItemDecoration(RepliesVerticalLineDecoration(Color.LTGRAY, 2 * resources.displayMetrics.density))
    }

    private fun commentRow(comment: BlogCommentReply) = findViewById<LinearLayout>(R.id.blog_comments).findViewWithTag<View>(comment.id)

    private fun bind(row: View, iconAssetId: Int, name: String, timestamp: String, text: String, likes: Int, liked: Boolean, like: () -> Unit) {
        ImageHelper.loadAssetImage(row.findViewById(R.id.authorIcon), iconAssetId, 5, R.drawable.person_silhouette)
        row.findViewById<TextView>(R.id.authorName).text = name
        // The timestamp is shown as a relative time, with the first letter capitalized.
        row.findViewById<TextView>(R.id.timeAgo).text = StringHelper.capitalize(StringHelper.timeAgo(timestamp))
        // HTML in the text is parsed, and only its plain text is shown.
        row.findViewById<TextView>(R.id.reply_text).text = StringHelper.capitalize(StringHelper.parseHtml(text).toString())
        // likes serves both as the plural quantity and as the format argument. For example, 1
        // selects the singular form with 1 filled in.
        row.findViewById<TextView>(R.id.likes_count).text = resources.getQuantityString(R.plurals.likes_count, likes, likes)
        val likeButton = row.findViewById<ImageView>(R.id.button_like)
        // The activated state shows whether the item is liked.
        likeButton.isActivated = liked
        likeButton.setOnClickListener { like() }
    }
}
