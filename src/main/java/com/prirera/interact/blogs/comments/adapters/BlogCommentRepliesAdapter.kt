/*
 * Binds each reply of one comment to a row showing its author, relative time, HTML-parsed text and
 * pluralised like count, and lets the user toggle a like. The like-toggle handler calls the likes
 * service with the parent comment id, then changes the reply model in place and refreshes that
 * row's count and button. The service is resolved once from the ServiceLocator when the adapter is
 * built. The layout id doubles as the view type, so onCreateViewHolder inflates whatever
 * getItemViewType returns.
 */
package com.prirera.interact.blogs.comments.adapters

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.blogs.comments.models.BlogCommentReply
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.services.IBlogPostLikesAndCommentsService
import de.hdodenhof.circleimageview.CircleImageView

/**
 * An adapter used to render all the comment replies
 * for a given comment
 */
class BlogCommentRepliesAdapter(private val commentId: String, private val commentReplies: List<BlogCommentReply>, private val resources: Resources) : RecyclerView.Adapter<BlogCommentRepliesAdapter.CommentReplyViewHolder>() {
    private val likesAndCommentsService: IBlogPostLikesAndCommentsService

    init {
        likesAndCommentsService = ServiceLocator.instance.resolve(IBlogPostLikesAndCommentsService::class.java)
    }

    override fun getItemCount(): Int {
        return this.commentReplies.count()
    }

    override fun onBindViewHolder(replyHolder: CommentReplyViewHolder, position: Int) {
        val comment = commentReplies[position]
        Log.d("CommentRepliesAdapter", "comment at position $position: ${comment.text}")
        ImageHelper.loadAssetImage(replyHolder.authorIcon,comment.authorIconUrl,5, R.drawable.person_silhouette)
        replyHolder.authorName.setText(comment.authorName)
        replyHolder.timeAgo.setText(StringHelper.capitalize(StringHelper.timeAgo(comment.timestamp)))
        replyHolder.replyText.setText(StringHelper.capitalize(StringHelper.parseHtml(comment.text).toString()))
        // The like count is both the quantity that picks the plural form and the format argument,
        // so 1 selects the singular form.
        replyHolder.likesCount.setText(this.resources.getQuantityString(R.plurals.likes_count, comment.likes, comment.likes))
        replyHolder.likeButton.isActivated = comment.liked
        // A new listener is set on every bind, capturing the reply at this position so a recycled
        // row acts on its current reply.
        replyHolder.likeButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The button stays disabled while the click is handled and is re-enabled at the
                // end of either branch.
                replyHolder.likeButton.isEnabled = false
                // The branch follows the model's liked flag rather than the button state; with
                // liked true and 3 likes, the unlike call is made and the row shows 2 likes, not
                // liked.
                if(comment.liked) {
                    likesAndCommentsService.unlikeComment(commentId,comment)
                    comment.likes--
                    comment.liked = false
                    replyHolder.likesCount.setText(resources.getQuantityString(R.plurals.likes_count, comment.likes, comment.likes))
                    replyHolder.likeButton.isActivated = comment.liked
                    replyHolder.likeButton.isEnabled = true
                } else {
                    likesAndCommentsService.likeComment(commentId, comment)
                    comment.likes++
                    comment.liked = true
                    replyHolder.likesCount.setText(resources.getQuantityString(R.plurals.likes_count, comment.likes, comment.likes))
                    replyHolder.likeButton.isActivated = comment.liked
                    replyHolder.likeButton.isEnabled = true
                }

            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentReplyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        return CommentReplyViewHolder(view)
    }

    /**
     * Every position uses the same reply layout, and its id is passed straight to inflate.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.view_blog_comments_reply
    }

    /**
     * Holds the row's views, looked up once per inflated row; some ids come from the
     * com.prirera.worklife R class and others from this module's R.
     */
    class CommentReplyViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        val authorIcon : CircleImageView = view.findViewById(com.prirera.worklife.R.id.authorIcon)
        val authorName : TextView = view.findViewById(com.prirera.worklife.R.id.authorName)
        val timeAgo : TextView = view.findViewById(com.prirera.worklife.R.id.timeAgo)
        val replyText : TextView = view.findViewById(R.id.reply_text)
        val likesCount : TextView =view.findViewById(R.id.likes_count)
        val likeButton : ImageView = view.findViewById(com.prirera.worklife.R.id.button_like)
    }
}
