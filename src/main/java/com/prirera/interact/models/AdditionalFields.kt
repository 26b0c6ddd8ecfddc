package com.prirera.interact.models

/** An additional profile field: its definition from GET /api/additionalfields, with a person's value in a profile. */
data class AdditionalFields(val id: Int = 0, val name: String? = null, val value: String? = null)
