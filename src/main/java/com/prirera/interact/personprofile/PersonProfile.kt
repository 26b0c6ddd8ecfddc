package com.prirera.interact.personprofile

import com.prirera.interact.models.AdditionalFields

/** A person as GET /api/people/{id} answers; managerID is 0 when they have no manager. */
class PersonProfile(
        val id: Int? = null,
        val firstName: String? = null,
        val fullName: String? = null,
        val jobTitle: String? = null,
        val email: String? = null,
        val workPhone: String? = null,
        val phoneExtension: String? = null,
        val mobile: String? = null,
        val primaryDepartment: String? = null,
        val primaryCompany: String? = null,
        val primaryLocation: String? = null,
        val managerID: Int = 0,
        val assetId: Int = 0,
        val isFollowing: Boolean = false,
        val additionalFields: List<AdditionalFields>? = null
) {
    /** The additional fields that have a value, each with its value. */
    val additionalFieldsExt: Map<AdditionalFields, String>?
        get() = additionalFields?.filter { !it.value.isNullOrEmpty() }?.associateWith { it.value!! }
}
