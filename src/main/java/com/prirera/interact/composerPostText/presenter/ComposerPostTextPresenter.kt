/*
 * Backs the composer screen. Attachment buttons pass request codes that pick a permission and then
 * a camera, gallery or document activity, and the files that come back are split into media and
 * other attachments. send dispatches on the state fixed at construction. A timeline post closes
 * the screen at once and reports through bus events. A timeline comment, blog comment or reply
 * closes the screen only after the server answers, and on failure it stays open with a message.
 * Blog comments are created first, and their attachments are then uploaded under the new actionId.
 */
package com.prirera.interact.composerPostText.presenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.composerPostText.models.AddBlogCommentAttachmentsMultiFileBody
import com.prirera.interact.composerPostText.models.BlogPostCommentBody
import com.prirera.interact.composerPostText.models.BlogPostCommentReplyBody
import com.prirera.interact.composerPostText.viewimpls.ComposerPostTextViewImpl
import com.prirera.interact.events.PostPreviewEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.extensions.getUriForFile
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.multipleMediaPicker.Gallery
import com.prirera.interact.mvp.BasePresenter
import com.squareup.otto.Bus
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import java.io.File
import java.net.URLConnection

/** Sends the composer's text and attachments as its state says: timeline post or comment, blog comment or reply. */
class ComposerPostTextPresenter(private val activity: Activity, private val state: ComposerPostTextState)
    : BasePresenter<ComposerPostTextViewImpl>() {

    private val bus = ServiceLocator.instance.resolve(Bus::class.java)
    private val analytics = ServiceLocator.instance.resolve(IAnalyticsService::class.java)

    // The file a camera capture (100 image, 103 video) writes to.
    var imagePath: String? = null
    /**
     * Media come before files both in what the view lists and in what is sent.
     */
    val mediaAttachments = mutableListOf<File>()
    val fileAttachments = mutableListOf<File>()

    override fun attachView(view: ComposerPostTextViewImpl) {
        super.attachView(view)
        view.presenter = this
    }

    fun onCreate() {
        // Timeline comments carry text only.
        getView()?.setAttachmentsEnabled(state != ComposerPostTextState.TimelineComment)
    }

    fun onAttachmentClicked(requestCode: Int) {
        // Codes 100 and 103 use the camera and need CAMERA. Code 102 (gallery), 101 and any other
        // code (documents) need READ_EXTERNAL_STORAGE.
        val permission = if (requestCode == 100 || requestCode == 103) Manifest.permission.CAMERA
                         else Manifest.permission.READ_EXTERNAL_STORAGE
        // If the permission is not already granted, the click stops here.
        if (!PermissionsHelper.checkOrRequest(activity, requestCode, permission)) return
        when (requestCode) {
            100 -> onStartCaptureImageIntent(activity)
            103 -> onStartCaptureVideoIntent(activity)
            102 -> onPickImageIntent(activity)
            else -> onPickDocumentIntent()
        }
    }

    fun onStartCaptureImageIntent(activity: Activity) = startCapture(activity, MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", 100)

    fun onStartCaptureVideoIntent(activity: Activity) = startCapture(activity, MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", 103)

    private fun startCapture(activity: Activity, action: String, suffix: String, requestCode: Int) {
        // Each capture gets a fresh file in the cache. Its path is kept in imagePath so that it
        // outlives this call and can later be given to addImage(path).
        val file = File.createTempFile("capture_", suffix, activity.cacheDir)
        imagePath = file.absolutePath
        // The capturing app writes into that file through the uri from getUriForFile.
        activity.startActivityForResult(Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, activity.getUriForFile(file)), requestCode)
    }

    fun onPickImageIntent(activity: Activity) {
        activity.startActivityForResult(Intent(activity, Gallery::class.java), 102)
    }

    fun onPickDocumentIntent() {
        // Accepts any type and several files at once; the answer comes under code 101.
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 101)
    }

    fun addImage(path: String) = addImage(arrayListOf(Uri.fromFile(File(path))))

    fun addImage(uris: ArrayList<Uri>) {
        for (uri in uris) {
            val file = toFile(uri)
            // Files that FilesHelper.isPhotoOrVideo accepts by extension go to media, and all
            // others go to files.
            if (FilesHelper.isPhotoOrVideo(file.extension)) mediaAttachments.add(file) else fileAttachments.add(file)
        }
        // The view receives the whole list each time, with media first.
        getView()?.showAttachments(mediaAttachments + fileAttachments)
    }

    // A content uri is copied into the cache under its display name.
    private fun toFile(uri: Uri): File {
        // File uris are used in place, without copying.
        if (uri.scheme == "file") return File(uri.path!!)
        val resolver = activity.contentResolver
        // The name is the provider's display name, then the uri's last path segment, and finally
        // "attachment" if neither exists.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "attachment"
        val file = File(File(activity.cacheDir, "attachments").apply { mkdirs() }, name)
        // The whole stream is copied before the file is returned; a null stream throws.
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    fun send(text: String) {
        val files = mediaAttachments + fileAttachments
        // Nothing is sent when the text is blank (whitespace only counts as blank) and there are
        // no attachments.
        if (text.isBlank() && files.isEmpty()) return
        when (state) {
            ComposerPostTextState.TimelinePost -> sendTimelinePost(text, files)
            ComposerPostTextState.TimelineComment -> {
                // The timeline id extra is required here, and the call throws without it.
                val postId = activity.intent.getStringExtra(ComposerPostTextActivity.EXTRA_TIMELINE_ID)!!
                call { it.postTimelineComment(postId, text) }
                        .continueWith { task -> finishSent(task) { analytics.logTimelineComment(postId) } }
            }
            else -> sendBlogComment(text, files)
        }
    }

    // The preview shows the post on the timeline while it is sent; the refresh replaces it.
    private fun sendTimelinePost(text: String, files: List<File>) {
        // The preview is posted before the request, so the timeline shows the text and files while
        // the post is sent.
        bus.post(PostPreviewEvent(text, files))
        // Without files, the plain endpoint takes the text. With files, a multipart request
        // carries them plus the text as a text/plain part.
        call { if (files.isEmpty()) it.postTimeline(text) else it.postTimelineV2(parts(files), RequestBody.create(MediaType.parse("text/plain"), text)) }
                .continueWith { task ->
                    if (task.isFaulted) analytics.recordThrowable(task.error) else analytics.logTimelinePost()
                    // The refresh is posted whether or not the send failed.
                    bus.post(TimelineWidgetRefreshEvent(TimelineWidgetRefreshEvent.Sender.RefreshAll))
                }
        // The screen closes without waiting for the answer, so a failure here is only recorded.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    private fun sendBlogComment(text: String, files: List<File>) {
        val blogId = activity.intent.getIntExtra(ComposerPostTextActivity.EXTRA_BLOG_ID, 0)
        val postId = activity.intent.getIntExtra(ComposerPostTextActivity.EXTRA_BLOG_POST_ID, 0)
        // Both branches resolve to the actionId of the created item.
        val comment: Task<Int> = if (state == ComposerPostTextState.BlogPostComment)
            call { it.addBlogPostComment(BlogPostCommentBody(text), blogId, postId) }.onSuccess { it.result.actionId }
        else {
            // Replies read the parent comment id extra, which is 0 when absent.
            val commentId = activity.intent.getIntExtra(ComposerPostTextActivity.EXTRA_BLOG_COMMENT_ID, 0)
            call { it.addBlogPostCommentReply(BlogPostCommentReplyBody(text, commentId), blogId, postId) }.onSuccess { it.result.actionId }
        }
        // A failed create skips the upload and reaches finishSent as a fault. With no files, a
        // completed null task ends the chain without an upload.
        comment.onSuccessTask { task ->
            if (files.isEmpty()) Task.forResult<AddBlogCommentAttachmentsMultiFileBody>(null)
            else call { it.uploadBlogCommentAttachments(parts(files), blogId, postId, task.result) }
        }.continueWith { task -> finishSent(task) {} }
    }

    /**
     * On failure the error is recorded, a message is shown, and the screen stays open with its
     * attachments kept, so the user can send again. On success, onSent runs and the screen closes
     * with RESULT_OK.
     */
    private fun finishSent(task: Task<*>, onSent: () -> Unit) {
        if (task.isFaulted) {
            analytics.recordThrowable(task.error)
            PopupHelper.showMessage(activity, R.string.composer_send_failed)
            return
        }
        onSent()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    private fun parts(files: List<File>) = files.map {
        // The content type is guessed from the file name: photo.jpg gives image/jpeg, and an
        // unknown extension gives application/octet-stream.
        val type = MediaType.parse(URLConnection.guessContentTypeFromName(it.name) ?: "application/octet-stream")
        // Every file is sent under the same form field, "files".
        MultipartBody.Part.createFormData("files", it.name, RequestBody.create(type, it))
    }

    /**
     * Wraps a one-off call in an anonymous Requestable and starts it through get(), which returns
     * a Task, so no endpoint needs a class of its own.
     */
    private fun <T> call(make: (INetworkApi) -> Call<T>): Task<T> = object : Requestable<T>() {
        override fun getCall(api: INetworkApi, vararg params: String?): Call<T> = make(api)
    }.get()
}
