package com.prirera.interact.extensions

import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.models.TimelineItem

/** True when the post has a photo or video attachment. */
fun TimelineItem.hasMediaAttachments() = attachments.orEmpty().any { FilesHelper.isPhotoOrVideo(it.extension) }

/** True when the post has an attachment that is not a photo or video. */
fun TimelineItem.hasDocumentAttachments() = attachments.orEmpty().any { !FilesHelper.isPhotoOrVideo(it.extension) }

/** How long ago the post was made ("5 minutes ago"), or "" without a date. */
fun TimelineItem.timestampText(): String = StringHelper.timeAgo(dateTimeOccurred)
