/*
 * Receives profile data from the presenter: an image or default picture, text per field, follow
 * and quick email controls, call visibility, a phone choice, the manager and extra info;
 * displayProfile follows the field values.
 */
package com.prirera.interact.personprofile

import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.personprofile.viewimpls.ProfileField

interface PersonProfileView : MvpView {
    fun setProfileImage(assetId: Int)
    fun showDefaultImage()
    fun setProfileField(field: ProfileField, value: String?)
    fun showQuickEmail()
    fun showFollowButton()
    fun showIsFollowing()
    fun setAdditionalInfo(additionalFields: Map<AdditionalFields, String>?)
    fun setCallVisible(isVisible: Boolean)
    fun showPhoneChoice(workNumber: String?, mobileNumber: String?)
    fun showManagerProfile(manager: PersonProfile, person: PersonProfile)

    fun displayProfile()
}
