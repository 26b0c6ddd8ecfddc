/*
 * Sets the inherited body on creation and keeps the local files to show, none by default.
 */
package com.prirera.interact.models.timeline

import com.prirera.interact.models.TimelineItem
import java.io.File

/** A post that is still being sent, shown with its local files. */
class TimelinePreviewItem(body: String) : TimelineItem() {
    var localFiles: List<File> = emptyList()

    /**
     * body is inherited and mutable, so it is set here rather than passed to the superclass.
     */
    init {
        this.body = body
    }
}
