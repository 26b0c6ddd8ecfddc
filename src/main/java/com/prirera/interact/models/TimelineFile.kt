package com.prirera.interact.models

/** A file attached to a timeline post; url is the tenant path it downloads from. */
class TimelineFile(val name: String = "", val extension: String = "", val contentType: String? = null, val url: String? = null)
