/*
 * Declares the broadcast store: the list from the last load, a check over that list, and the load
 * that refreshes it.
 */
package com.prirera.interact.broadcasts

import bolts.Task
import com.prirera.interact.broadcasts.blockingnotifications.model.BroadcastPage
import com.prirera.interact.broadcasts.blockingnotifications.model.Broadcasts

/** The person's broadcasts, shown as a banner above the widgets. */
interface IBroadcastsService {
    /** The broadcasts from the last load. */
    val broadcasts: List<BroadcastPage>

    /** Whether the last load held a broadcast; with unacknowledgedOnly, one not yet acknowledged. */
    fun hasBroadcast(unacknowledgedOnly: Boolean): Boolean

    /**
     * Fetches the person's broadcasts; broadcasts and hasBroadcast read what this last loaded.
     */
    fun loadBroadcasts(): Task<Broadcasts>
}
