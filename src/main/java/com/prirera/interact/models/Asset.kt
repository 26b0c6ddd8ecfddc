package com.prirera.interact.models

/** An uploaded asset, as POST /api/asset/upload/assets answers. */
class Asset(val id: Int = 0)
