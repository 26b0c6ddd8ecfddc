/*
 * Identifies each text field that setProfileField can fill on the profile view.
 */
package com.prirera.interact.personprofile.viewimpls

enum class ProfileField {
	Name, Job, Email, WorkPhone, Extension, Mobile, PrimaryDept, PrimaryCompany, PrimaryLocation
}
