/*
 * Open base model for the homepage layout's widgets.
 */
package com.prirera.interact.models

/** One widget of the homepage layout: its type (content, mandatory reads, timeline) and layout type name. */
open class Widget(
        val id: String,
        val type: String?,
        val layout: String?,
        val title: String?,
        val buttonText: String?
) {
    /**
     * Returns null for a null or empty title, and the title otherwise.
     */
    fun getTitleTextIfNotEmpty(): String? = if (title.isNullOrEmpty()) null else title
}
