/*
 * The presenter pushes each part of the profile separately: contact fields keyed by ProfileField,
 * the manager, the picture as an asset id, a bitmap or the default, the additional fields and the
 * progress indicator.
 */
package com.prirera.interact.myprofile

import android.graphics.Bitmap
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.Person
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.personprofile.PersonProfile

/** Screen contract of my profile, driven by MyProfilePresenter. */
interface IMyProfileView : MvpView {
    fun showContactDetailsHeader()
    /**
     * Receives the signed-in person together with the manager's profile.
     */
    fun showManager(managerProfile: PersonProfile, person: Person)
    fun showDefaultProfileImage()
    fun showProfilePictureOptions()
    /**
     * Keys are field definitions and values are the person's non-empty text, in the order the
     * presenter inserted them.
     */
    fun setAdditionalInfo(additionalFields: Map<AdditionalFields, String>)
    fun setChangeProfileImageVisibility(visible: Boolean)
    fun setImageAssetId(assetId: Int)
    fun setImageBitmap(bitmap: Bitmap)
    fun setProfileField(field: ProfileField, value: String?)
    fun setProgressVisibility(visible: Boolean)
}
