package com.prirera.interact.broadcasts.blockingnotifications.model

/** The person's broadcasts from GET /api/broadcasts/me. */
class Broadcasts(val items: List<BroadcastPage>?)
