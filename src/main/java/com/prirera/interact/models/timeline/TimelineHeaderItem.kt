package com.prirera.interact.models.timeline

import com.prirera.interact.models.TimelineItem

/** A row that leads a timeline list; previews are inserted after it. */
class TimelineHeaderItem : TimelineItem()
