/*
 * Open and fully mutable, so header and preview rows can subclass it; every field has a default,
 * so an instance built without arguments is valid.
 */
package com.prirera.interact.models

/** A timeline post: its author (title, subtitle, avatar), date, body, likes and attachments. */
open class TimelineItem {
    var id: String = ""
    var authorId: Int = 0
    var title: String? = null
    var subtitle: String? = null
    var avatarAssetId: Int = 0
    var dateTimeOccurred: String? = null
    var body: String? = null
    var likesEnabled: Boolean = false
    var isLikedByMe: Boolean = false
    var attachments: List<TimelineFile>? = null
}
