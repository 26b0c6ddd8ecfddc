package com.prirera.interact.models

/** The body of PUT /api/people/{id}/profile-picture: the asset to show, 0 for none. */
class AssetModelToPassIntoRetrofit(val assetId: Int)
