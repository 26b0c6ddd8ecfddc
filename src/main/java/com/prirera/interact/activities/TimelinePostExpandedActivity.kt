/*
 * Shows one timeline post, decoded from the JSON in the POST_ITEM extra: its title, body and any
 * document attachments. It can scroll down to those documents when asked. The comments are fetched
 * on every resume and redrawn from scratch. The reply button opens the composer in
 * timeline-comment mode for this post's id, so a comment posted there appears when the screen
 * resumes.
 */
package com.prirera.interact.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.extensions.hasDocumentAttachments
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.helpers.TimelineAttachmentsHelper
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.timeline.postExpanded.models.TimelineComment
import kotlinx.android.synthetic.main.activity_timeline_post_expanded.*
import retrofit2.Call

/** A timeline post from the "POST_ITEM" extra with all its documents and its comments; reply comments on it. */
class TimelinePostExpandedActivity : BaseMVPActivity() {

    private lateinit var post: TimelineItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeline_post_expanded)
        setToolbarTitleById(toolbar, R.string.timeline_post)

        // The whole post travels as JSON in the intent, so the screen needs no fetch to show it.
        post = AssetsHelper.fromJson(intent.getStringExtra("POST_ITEM"), TimelineItem::class.java)
        post_author.text = post.title
        // The body is normalized before it is formatted for display; comments below go through the
        // same two steps.
        post_body.text = StringHelper.formatForDisplay(StringHelper.normalize(post.body).toString())
        // The documents section is only filled, and the scroll only happens, when the post has
        // document attachments.
        if (post.hasDocumentAttachments()) {
            val attachments = post.attachments.orEmpty()
            TimelineAttachmentsHelper.showDocuments(this, post_documents, post_more_documents, post_more_documents,
                    attachments, attachments.size, TimelineAttachmentsHelper.DownloadResultReceiver(this))
            if (intent.getBooleanExtra("SCROLL_TO_DOCUMENT_ATTACHMENTS", false))
                // post defers the scroll until after layout; before that, post_documents.top is
                // still 0 and the scroll would stay at the top.
                post_scroll.post { post_scroll.smoothScrollTo(0, post_documents.top) }
        }
        post_reply.setOnClickListener {
            // The composer gets the TimelineComment state by name plus this post's id, which tells
            // it what to reply to.
            startActivity(Intent(this, ComposerPostTextActivity::class.java)
                    .putExtra("UI_state", ComposerPostTextState.TimelineComment.name)
                    .putExtra(ComposerPostTextActivity.EXTRA_TIMELINE_ID, post.id))
        }
    }

    // Comments load on every return, so a reply just sent shows up.
    override fun onResume() {
        super.onResume()
        // Requestable completes its task on the UI thread, and onSuccess without an executor runs
        // right there, so showComments touches views on the main thread; a failed fetch leaves the
        // old comments in place.
        GetTimelineComments().get(post.id).onSuccess { task -> showComments(task.result) }
    }

    private fun showComments(comments: List<TimelineComment>) {
        // The list is cleared first, because this runs on every resume and would otherwise add the
        // same comments again.
        post_comments.removeAllViews()
        for (comment in comments) {
            // Inflated with the parent for layout params but not attached, since addView below
            // adds it.
            val row = LayoutInflater.from(this).inflate(R.layout.view_timeline_comment, post_comments, false)
            row.findViewById<TextView>(R.id.comment_author).text = comment.authorName
            row.findViewById<TextView>(R.id.comment_body).text = StringHelper.formatForDisplay(StringHelper.normalize(comment.body).toString())
            post_comments.addView(row)
        }
    }

    private class GetTimelineComments : Requestable<List<TimelineComment>>() {
        /**
         * params[0] is the post id passed to get; a null there throws before any request is made.
         */
        override fun getCall(api: INetworkApi, vararg params: String?): Call<List<TimelineComment>> = api.getTimelineComments(params[0]!!)
    }
}
