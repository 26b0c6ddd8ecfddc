package com.prirera.interact.models

/** The signed-in user's person record (GET /api/people/me). */
class Person(val id: Int = 0, val assetId: Int = 0,
             val email: String? = null, val workPhone: String? = null, val phoneExtension: String? = null, val mobile: String? = null,
             val primaryDepartment: String? = null, val primaryCompany: String? = null, val primaryLocation: String? = null,
             /** 0 when they have no manager. */
             val managerID: Int = 0, val additionalFields: List<AdditionalFields>? = null)
