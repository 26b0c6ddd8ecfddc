/*
 * Enumerates seven contact fields; the constants carry no data beyond their names and ordinals.
 */
package com.prirera.interact.myprofile

/** The contact fields of my profile; each has a TextView in MyProfileViewImpl.getProfileFieldView. */
enum class ProfileField {
    Email, WorkPhone, Extension, Mobile, PrimaryDept, PrimaryCompany, PrimaryLocation
}
