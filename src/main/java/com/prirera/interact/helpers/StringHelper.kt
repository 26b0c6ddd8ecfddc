/*
 * Reads tenant date strings into Date and shows them as medium dates or relative spans. Renders
 * HTML post bodies into styled text. timeAgo depends on parseDate and returns "" wherever
 * parseDate gives null.
 */
package com.prirera.interact.helpers

import android.text.Spanned
import android.text.format.DateUtils
import androidx.core.text.HtmlCompat
import java.text.DateFormat
import java.text.Normalizer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Text helpers: tenant dates, HTML bodies and display forms. */
object StringHelper {

    // Tenant dates are ISO 8601, with or without a zone.
    private val datePatterns = listOf("yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Null or empty gives null. A value with a zone offset parses with the first pattern. A value
     * without one fails the first pattern and parses with the second in the device's zone. A value
     * matching neither gives null.
     */
    fun parseDate(value: String?): Date? {
        if (value.isNullOrEmpty()) return null
        for (pattern in datePatterns) {
            try {
                return SimpleDateFormat(pattern, Locale.ENGLISH).parse(value)
            } catch (e: ParseException) {
            }
        }
        return null
    }

    /**
     * Null gives ""; otherwise the device locale's medium date style.
     */
    fun formatDate(date: Date?): String = if (date == null) "" else DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)

    /** "5 minutes ago" for a tenant date, or "" when there is none. */
    fun timeAgo(timestamp: String?): String {
        val date = parseDate(timestamp) ?: return ""
        // The span is measured against the current clock, with minutes as the smallest unit.
        return DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
    }

    /**
     * Titlecases only the first character, in the device locale.
     */
    fun capitalize(text: String): String = text.replaceFirstChar { it.titlecase(Locale.getDefault()) }

    /**
     * Null becomes empty styled text; legacy mode separates block elements with blank lines.
     */
    fun parseHtml(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

    /**
     * NFC composes combining marks, so a letter and its accent become one character.
     */
    fun normalize(text: String?): CharSequence = Normalizer.normalize(text ?: "", Normalizer.Form.NFC)

    /** A post body as shown: its HTML rendered, line breaks kept, without surrounding blank space. */
    fun formatForDisplay(text: String): CharSequence = parseHtml(text.replace("\n", "<br>")).trim()

    fun isEmpty(text: CharSequence?) = text.isNullOrEmpty()

    /**
     * Null and empty both give the fallback.
     */
    fun getNonEmpty(value: String?, fallback: String): String = if (value.isNullOrEmpty()) fallback else value
}
