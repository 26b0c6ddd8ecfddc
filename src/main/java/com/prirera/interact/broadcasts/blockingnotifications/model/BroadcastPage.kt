package com.prirera.interact.broadcasts.blockingnotifications.model

/** One broadcast's page: its title and whether the person acknowledged it. */
class BroadcastPage(val id: String, val title: String?, val acknowledged: Boolean)
