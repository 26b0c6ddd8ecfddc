/*
 * Success passes the saved file and an optional MIME type; failure passes an exception that may be
 * null.
 */
package com.prirera.interact.interfaces

import java.io.File

/** Told when a document download ends. */
interface IDownloadResultReceiver {
    fun onDownloaded(file: File, contentType: String?)

    fun onDownloadFailed(error: Exception?)
}
