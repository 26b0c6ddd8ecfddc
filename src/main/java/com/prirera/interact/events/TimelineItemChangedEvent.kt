package com.prirera.interact.events

import com.prirera.interact.models.TimelineItem

/** A timeline post changed on the tenant (liked or unliked); item is its new state. */
class TimelineItemChangedEvent(val item: TimelineItem)
