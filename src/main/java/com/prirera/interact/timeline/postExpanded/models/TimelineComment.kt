package com.prirera.interact.timeline.postExpanded.models

/** One comment on a timeline post, as GET /api/timeline/{id}/comment lists it. */
class TimelineComment(val id: String, val authorName: String?, val body: String?)
