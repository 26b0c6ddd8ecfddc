package com.prirera.interact.models

/** One page of a timeline widget's posts. */
class Timeline(val items: List<TimelineItem>? = null)
