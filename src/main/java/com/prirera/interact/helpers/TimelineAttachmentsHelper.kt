/*
 * Fills a layout with one row per document attachment, up to a maximum, and shows a card counting
 * the rest. Rows for remote attachments download the file in a background task using the tenant
 * host and access token. The result then goes to an IDownloadResultReceiver on the UI thread. Rows
 * for local files have no action. DownloadResultReceiver opens the saved file through the
 * FileProvider uri, or shows a toast.
 */
package com.prirera.interact.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.NetworkClient
import com.prirera.interact.extensions.getUriForFile
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.TimelineFile
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/** Lists a post's documents (not photos or videos); a tapped one is downloaded and opened. */
object TimelineAttachmentsHelper {

    fun showDocuments(activity: Activity, layout: ViewGroup, moreCard: View, moreText: TextView,
                      attachments: List<TimelineFile>?, maxToDisplay: Int, receiver: IDownloadResultReceiver) {
        // Click indices refer to this filtered list, not to attachments.
        val documents = attachments.orEmpty().filter { !FilesHelper.isPhotoOrVideo(it.extension) }
        // The icon is chosen from the MIME type when there is one, else from the extension.
        show(activity, layout, moreCard, moreText, documents.map { it.name to (it.contentType ?: it.extension) }, maxToDisplay) { i ->
            download(activity, documents[i], receiver)
        }
    }

    fun showLocalDocuments(activity: Activity, layout: ViewGroup, moreCard: View, moreText: TextView,
                           documents: List<File>, maxToDisplay: Int) {
        // A null handler leaves these rows without a tap action.
        show(activity, layout, moreCard, moreText, documents.map { it.name to it.extension }, maxToDisplay, null)
    }

    // One row (name and type icon) per document up to maxToDisplay; the card tells how many more there are.
    private fun show(activity: Activity, layout: ViewGroup, moreCard: View, moreText: TextView,
                     documents: List<Pair<String, String?>>, maxToDisplay: Int, onClick: ((Int) -> Unit)?) {
        // Rows from an earlier call are removed first, so filling the same layout again never
        // stacks rows.
        layout.removeAllViews()
        // Made visible even for an empty list, which then has no rows.
        layout.visibility = View.VISIBLE
        // Example: five documents with maxToDisplay 3 add rows 0 to 2.
        for (i in 0 until minOf(documents.size, maxToDisplay)) {
            val row = TextView(activity)
            row.text = documents[i].first
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(ImageHelper.getAttachmentIcon(documents[i].second), null, null, null)
            // i is captured separately in each iteration, so each row reports its own index.
            if (onClick != null) row.setOnClickListener { onClick(i) }
            layout.addView(row)
        }
        // Continuing the example, more is 2 and the card shows. With two documents, more is -1 and
        // the card is hidden.
        val more = documents.size - maxToDisplay
        moreCard.visibility = if (more > 0) View.VISIBLE else View.GONE
        // more is passed twice: once to choose the plural form, once as the format argument.
        if (more > 0) moreText.text = activity.resources.getQuantityString(R.plurals.more_documents, more, more)
    }

    // Fetches the document from the tenant with the user's token into the cache folder.
    private fun download(activity: Activity, document: TimelineFile, receiver: IDownloadResultReceiver) {
        // Host and token are read on the calling thread before the background task starts.
        val host = ServiceLocator.instance.resolve(ITenantInformationService::class.java).getTenantHost()
        val token = ServiceLocator.instance.resolve(ISecureTokenService::class.java).get(NetworkClient.ACCESS_TOKEN_KEY)
        // Saved under cacheDir/documents by its own name, so a later download with the same name
        // overwrites it.
        val file = File(File(activity.cacheDir, "documents").apply { mkdirs() }, document.name)
        // Network I/O runs off the main thread; any exception thrown inside faults the task and
        // leads to onDownloadFailed.
        Task.callInBackground {
            // document.url is appended straight after the host, so it must start with a path
            // separator.
            val request = Request.Builder().url("https://" + host + document.url).header("Authorization", "Bearer $token").build()
            // use closes the response even when the status check throws.
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                // The whole body is read into memory before it is written.
                file.writeBytes(response.body()!!.bytes())
            }
        }.continueWith({ task ->
            if (task.isFaulted) receiver.onDownloadFailed(task.error) else receiver.onDownloaded(file, document.contentType)
        }, Task.UI_THREAD_EXECUTOR)
    }

    /** Opens a downloaded document in an app for its type; a toast when none can or the download failed. */
    class DownloadResultReceiver(private val activity: Activity) : IDownloadResultReceiver {
        override fun onDownloaded(file: File, contentType: String?) {
            // The cache file is wrapped as a content uri; the read grant lets the viewer open it.
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(activity.getUriForFile(file), contentType)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                // ActivityNotFoundException means no installed app accepts this uri and type.
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, R.string.document_open_failed, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * The error itself is not shown; every failure gives the same toast.
         */
        override fun onDownloadFailed(error: Exception?) =
                Toast.makeText(activity, R.string.document_download_failed, Toast.LENGTH_SHORT).show()
    }
}
