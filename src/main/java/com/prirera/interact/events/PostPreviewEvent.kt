package com.prirera.interact.events

import java.io.File

/** A post with this body and local files is being sent; timelines show a preview of it. */
class PostPreviewEvent(val body: String, val files: List<File>)
