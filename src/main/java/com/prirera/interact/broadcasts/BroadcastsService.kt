/*
 * Keeps the broadcasts from the most recent successful load in memory. loadBroadcasts replaces the
 * list and passes the answer on, and hasBroadcast reads that list, so it answers false until a
 * load succeeds.
 */
package com.prirera.interact.broadcasts

import bolts.Task
import com.prirera.interact.broadcasts.blockingnotifications.model.BroadcastPage
import com.prirera.interact.broadcasts.blockingnotifications.model.Broadcasts
import com.prirera.interact.services.WidgetService

/** Loads the person's broadcasts from GET /api/broadcasts/me and keeps them. */
class BroadcastsService : IBroadcastsService {

    override var broadcasts: List<BroadcastPage> = emptyList()
        private set

    /**
     * For example, with one acknowledged broadcast this is false when unacknowledgedOnly is set
     * and true otherwise.
     */
    override fun hasBroadcast(unacknowledgedOnly: Boolean) =
        broadcasts.any { !unacknowledgedOnly || !it.acknowledged }

    override fun loadBroadcasts(): Task<Broadcasts> =
        WidgetService.request { it.getBroadcasts() }.onSuccess { task ->
            broadcasts = task.result.items.orEmpty()
            task.result
        }
}
