/*
 * Lays out the composer and forwards its input to the presenter. Each attachment button passes its
 * own code: 100 camera, 103 video, 102 gallery, 101 document. Send passes the full text of the
 * text field. presenter is nullable, so taps before it is set do nothing. The presenter decides
 * whether the attachment buttons show and which file names are listed.
 */
package com.prirera.interact.composerPostText.viewimpls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.composerPostText.presenter.ComposerPostTextPresenter
import com.prirera.interact.mvp.MvpView
import kotlinx.android.synthetic.main.view_composer_post_text.view.*
import java.io.File

/** The composer's text field, attachment buttons (request codes 100-103), attachment list and send button. */
class ComposerPostTextViewImpl(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes), MvpView {

    var presenter: ComposerPostTextPresenter? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_composer_post_text, this)
        composer_camera.setOnClickListener { presenter?.onAttachmentClicked(100) }
        composer_video.setOnClickListener { presenter?.onAttachmentClicked(103) }
        composer_image.setOnClickListener { presenter?.onAttachmentClicked(102) }
        composer_document.setOnClickListener { presenter?.onAttachmentClicked(101) }
        composer_send.setOnClickListener { presenter?.send(post_timeline_text.fullText) }
    }

    fun setAttachmentsEnabled(enabled: Boolean) {
        // GONE hides the whole row of attachment buttons.
        composer_attachment_buttons.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun showAttachments(files: List<File>) {
        // One file name per line.
        composer_attachments.text = files.joinToString("\n") { it.name }
        // An empty list hides the field.
        composer_attachments.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
    }
}
