package com.prirera.interact.models

/** One item the person must read, from GET /api/mandatoryread; url opens it. */
class MandatoryItem(val id: Int, val title: String?, val url: String?)
