/*
 * Every check goes through isKind, so MIME types and extensions are handled the same way.
 * isPhotoOrVideo combines the image and video checks and is the test that separates media from
 * documents.
 */
package com.prirera.interact.helpers

import java.util.Locale

/** Kinds of files, told from a MIME type ("image/png") or a file extension ("png", ".png"). */
object FilesHelper {

    /**
     * Null gives false. The input is lowercased and one leading dot is removed, then it is checked
     * against the extension list. Only a value containing a slash is then checked against the MIME
     * substrings. Example: ".PNG" becomes "png" and matches the image extensions.
     * "application/pdf" has a slash and contains "/pdf". A bare "pdf" has no slash, so only the
     * extension list can match it.
     */
    private fun isKind(type: String?, mimeMarks: List<String>, extensions: List<String>): Boolean {
        val value = type?.toLowerCase(Locale.ENGLISH)?.removePrefix(".") ?: return false
        return value in extensions || (value.contains('/') && mimeMarks.any { value.contains(it) })
    }

    fun isImage(type: String?) = isKind(type, listOf("image/"), listOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"))

    fun isVideo(type: String?) = isKind(type, listOf("video/"), listOf("mp4", "mov", "3gp", "avi", "mkv", "webm", "m4v"))

    fun isPhotoOrVideo(type: String?) = isImage(type) || isVideo(type)

    fun isAudio(type: String?) = isKind(type, listOf("audio/"), listOf("mp3", "wav", "m4a", "aac", "ogg"))

    fun isWordDocument(type: String?) = isKind(type, listOf("msword", "wordprocessingml"), listOf("doc", "docx"))

    /**
     * csv counts as an Excel document by its extension.
     */
    fun isExcelDocument(type: String?) = isKind(type, listOf("ms-excel", "spreadsheetml"), listOf("xls", "xlsx", "csv"))

    fun isPowerPointDocument(type: String?) = isKind(type, listOf("ms-powerpoint", "presentationml"), listOf("ppt", "pptx"))

    fun isPdf(type: String?) = isKind(type, listOf("/pdf"), listOf("pdf"))

    fun isHtml(type: String?) = isKind(type, listOf("/html"), listOf("htm", "html"))

    fun isCalendar(type: String?) = isKind(type, listOf("/calendar"), listOf("ics"))

    /**
     * "compressed" catches MIME types such as application/x-7z-compressed.
     */
    fun isZip(type: String?) = isKind(type, listOf("/zip", "compressed"), listOf("zip", "rar", "7z"))
}
