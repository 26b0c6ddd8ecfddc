package com.prirera.interact.events

import com.prirera.interact.models.TimelineItem

/** A timeline post is being deleted. */
class TimelineItemDeletedEvent(val item: TimelineItem) {
    /** True when other is the same post: same id, author and date. */
    fun matches(other: TimelineItem) =
            other.id == item.id && other.authorId == item.authorId && other.dateTimeOccurred == item.dateTimeOccurred
}
