package com.prirera.interact.timeline.postExpanded.models

/** The tenant's answer to a new timeline comment: the comment's id. */
class PostTimelineComment(val id: String?)
