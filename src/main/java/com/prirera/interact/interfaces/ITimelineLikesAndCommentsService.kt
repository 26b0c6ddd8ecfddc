/*
 * Neither call returns a result, so screens learn the new like state only from the posted event.
 */
package com.prirera.interact.interfaces

import com.prirera.interact.models.TimelineItem

/** Likes and unlikes timeline posts; the new state arrives as a TimelineItemChangedEvent. */
interface ITimelineLikesAndCommentsService {
    fun like(item: TimelineItem)

    fun unlike(item: TimelineItem)
}
