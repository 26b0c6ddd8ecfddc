/*
 * Hosts a text composer for timeline posts, timeline comments and blog comments, choosing the mode
 * from the "UI_state" extra. onCreate adds a ComposerPostTextViewImpl to the root container,
 * builds a ComposerPostTextPresenter for the chosen state and attaches the view to it, then sets
 * the toolbar title and discard prompt for that state. Permission results start the matching
 * camera, gallery or document intent on the presenter, and their activity results hand media back
 * through addImage. Back presses and the toolbar's up arrow both go through confirmDiscard, which
 * asks before leaving a composer that holds text or attachments.
 */
package com.prirera.interact.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.composerPostText.presenter.ComposerPostTextPresenter
import com.prirera.interact.composerPostText.viewimpls.ComposerPostTextViewImpl
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.multipleMediaPicker.Gallery
import com.prirera.interact.views.MentionsEditText
import java.io.File

class ComposerPostTextActivity : BaseMVPActivity() {

    /**
     * Both lateinit fields are set during onCreate, the view first, because createPresenter
     * attaches composerPostTextViewImpl to the presenter.
     */
    private lateinit var composerPostTextPresenter: ComposerPostTextPresenter
    private lateinit var composerPostTextViewImpl: ComposerPostTextViewImpl
    /**
     * Assigned only in applyToolbarState; confirmDiscard reads it, so it must be set before any
     * back press or up-arrow tap.
     */
    private lateinit var onBackPressedTextNotEmptyMessage: String

    companion object {
        // The extras the states other than TimelinePost read: the post commented on, or the blog
        // post (and for a reply the comment) a blog comment goes to.
        const val EXTRA_TIMELINE_ID = "TIMELINE_ID"
        const val EXTRA_BLOG_ID = "BLOG_ID"
        const val EXTRA_BLOG_POST_ID = "BLOG_POST_ID"
        const val EXTRA_BLOG_COMMENT_ID = "BLOG_COMMENT_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_with_toolbar)

        // The composer view has to exist before createPresenter runs, since the presenter is
        // attached to it there.
        setupComposer()

        val state = getStateFromIntent(intent)
        createPresenter(state)
        applyToolbarState(state)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The up arrow calls confirmDiscard directly, so it asks the same question as the back key
        // but does not hide the keyboard first.
        findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener { confirmDiscard() }
    }

    private fun setupComposer() {
        composerPostTextViewImpl = ComposerPostTextViewImpl(this, null)

        val containerView = findViewById<LinearLayout>(R.id.root_container)
        containerView.addView(composerPostTextViewImpl)
    }

    private fun createPresenter(state: ComposerPostTextState) {
        composerPostTextPresenter = ComposerPostTextPresenter(this, state)
        composerPostTextPresenter.attachView(composerPostTextViewImpl)
        composerPostTextPresenter.onCreate()
    }

    /**
     * Request codes are the same numbers onRequestPermissionsResult uses to start the capture
     * intents (100, 103) and the pick intents (101, 102).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results, and results arriving while the activity is finishing, add nothing.
        if(resultCode == Activity.RESULT_OK && !isFinishing) {
            when(requestCode) {
                100, 103 -> {
                    // A capture result is not read from data; the media is taken from the path the
                    // presenter holds in imagePath.
                    if(composerPostTextPresenter.imagePath != null)
                        composerPostTextPresenter.addImage(composerPostTextPresenter.imagePath!!)
                }
                101, 102 ->  {
                    val pickedUri = data?.data

                    val clipItemCount = data?.clipData?.itemCount

                    // Three result shapes are tried in order and the first present wins: the
                    // Gallery path list, then a single data uri, then the clipData items.
                    val galleryPaths = data?.getStringArrayListExtra(Gallery.selectedPathsExtra)
                    if (galleryPaths != null){
                        // fetch the paths picked in the gallery
                        val paths = galleryPaths
                                .mapTo(ArrayList<Uri>()) { Uri.fromFile(File(it)) }
                        composerPostTextPresenter.addImage(paths)
                        return

                    }
                    if (pickedUri != null){
                        // fetch the single picked uri from data
                        composerPostTextPresenter.addImage(arrayListOf(pickedUri))
                        return

                    }
                    if (clipItemCount != null) {
                        val paths = ArrayList<Uri>()
                        val clipData = data?.clipData
                        if (clipData != null) {
                            // Indexes run from 0 to count minus 1; for a clip of 3 items, i takes
                            // 0, 1 and 2 and three uris are added.
                            for (i in 0..clipItemCount - 1)  {
                                val uri = clipData.getItemAt(i).uri
                                paths.add(uri)
                            }
                        } else {
                            // The empty list is still passed to addImage in this case.
                            Log.w("ComposerPostTextActivity", "intent clipData was null in onActivityResult")
                        }

                        composerPostTextPresenter.addImage(paths)
                    }
                }
            }
        }

        // Cleared after each result that reaches this line, so a later result does not reuse an
        // old capture path.
        composerPostTextPresenter.imagePath = null
    }

    /**
     * A grant starts the intent for that code on the presenter, and a denial shows a message
     * instead; codes 101 and 102 share the attachment rejection text.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode) {
            100 -> {
                if(PermissionsHelper.onRequestPermissionsResult(grantResults))
                    composerPostTextPresenter.onStartCaptureImageIntent(this)
                else {
                    val message = getString(R.string.dialog_add_timeline_post_on_reject_camera_permissions)
                    PopupHelper.showMessage(this, message)
                }
            }
            103 -> {
                if(PermissionsHelper.onRequestPermissionsResult(grantResults))
                    composerPostTextPresenter.onStartCaptureVideoIntent(this)
                else {
                    val message = getString(R.string.dialog_add_timeline_post_on_reject_video_permissions)
                    PopupHelper.showMessage(this, message)
                }
            }
            102 -> {
                if(PermissionsHelper.onRequestPermissionsResult(grantResults))
                    composerPostTextPresenter.onPickImageIntent(this)
                else {
                    val message = getString(R.string.dialog_add_timeline_post_on_reject_attachment_permissions)
                    PopupHelper.showMessage(this, message)
                }
            }
            101 -> {
                if(PermissionsHelper.onRequestPermissionsResult(grantResults))
                    composerPostTextPresenter.onPickDocumentIntent()
                else {
                    val message = getString(R.string.dialog_add_timeline_post_on_reject_attachment_permissions)
                    PopupHelper.showMessage(this, message)
                }
            }
        }
    }

    override fun onBackPressed() {
        val containerView = findViewById<LinearLayout>(R.id.root_container)
        // The keyboard is hidden before the discard prompt can appear.
        KeyboardHelper.hideKeyboard(containerView)

        confirmDiscard()
    }

    private fun confirmDiscard() {
        // Text is read from the MentionsEditText inside the composer view, and an empty fullText
        // counts as no text.
        val hasText = composerPostTextViewImpl.findViewById<MentionsEditText>(R.id.post_timeline_text).fullText.isNotEmpty()

        // attachments are only checked when there is no text
        if(hasText || (composerPostTextPresenter.mediaAttachments
                        + composerPostTextPresenter.fileAttachments).isNotEmpty())
            // Inside this lambda super.onBackPressed() is BaseMVPActivity's, not this class's
            // override, so confirming leaves the screen without asking again.
            PopupHelper.showMessageYesNo(this, onBackPressedTextNotEmptyMessage) { super.onBackPressed() }
        else
            super.onBackPressed()
    }

    private fun getStateFromIntent(intent: Intent): ComposerPostTextState {
        // A missing extra means a new timeline post; otherwise the string must equal a
        // ComposerPostTextState constant name exactly, since valueOf throws
        // IllegalArgumentException for any other value.
        val state = intent.getStringExtra("UI_state")
        return if(state == null)
            ComposerPostTextState.TimelinePost
        else
            ComposerPostTextState.valueOf(state)
    }

    private fun applyToolbarState(state: ComposerPostTextState) {
        // Each state listed here sets both the toolbar title and the discard prompt; the two blog
        // states use literal titles and reuse the timeline post prompt.
        when (state) {
            ComposerPostTextState.TimelineComment -> {
                setToolbarTitleById(findViewById<Toolbar>(R.id.toolbar),
                        R.string.reply)

                onBackPressedTextNotEmptyMessage = getString(R.string.dialog_add_comment_on_back)
            }
            ComposerPostTextState.TimelinePost -> {
                setToolbarTitleById(findViewById<Toolbar>(R.id.toolbar), R.string.add_post)

                onBackPressedTextNotEmptyMessage = getString(R.string.dialog_add_timeline_post_on_back)
            }
            ComposerPostTextState.BlogPostComment -> {
                setToolbarTitle(findViewById<Toolbar>(R.id.toolbar), "Add Blog Post Comment")

                onBackPressedTextNotEmptyMessage = getString(R.string.dialog_add_timeline_post_on_back)
            }
            ComposerPostTextState.BlogPostReplyToComment -> {
                setToolbarTitle(findViewById<Toolbar>(R.id.toolbar), "Add Blog Post Comment Reply")

                onBackPressedTextNotEmptyMessage = getString(R.string.dialog_add_timeline_post_on_back)
            }
        }
    }
}
