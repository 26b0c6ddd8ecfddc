package com.prirera.interact.models

import com.google.gson.annotations.SerializedName

/** The answer of POST /token. */
class AuthToken(@SerializedName("access_token") val accessToken: String)
