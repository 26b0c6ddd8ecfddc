/*
 * Likes or unlikes a timeline item through WidgetService.request, and posts the updated item the
 * server returns on the bus as a TimelineItemChangedEvent.
 */
package com.prirera.interact.services

import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.events.TimelineItemChangedEvent
import com.prirera.interact.interfaces.ITimelineLikesAndCommentsService
import com.prirera.interact.models.TimelineItem
import com.squareup.otto.Bus
import retrofit2.Call

/** Sends likes (PUT /api/timeline/{id}/like) and unlikes and posts the post's new state on the bus. */
class TimelineLikesAndCommentsService : ITimelineLikesAndCommentsService {

    override fun like(item: TimelineItem) = send { it.likeTimeline(item.id.toInt()) }

    override fun unlike(item: TimelineItem) = send { it.unlikeTimeline(item.id.toInt()) }

    private fun send(call: (INetworkApi) -> Call<TimelineItem>) {
        // Callers get no task back, and a failed request posts nothing on the bus.
        WidgetService.request(call).onSuccess { task ->
            ServiceLocator.instance.resolve(Bus::class.java).post(TimelineItemChangedEvent(task.result))
        }
    }
}
