/*
 * Each method answers one control: the manager link, the picture menu and its three actions, and
 * long presses on contact details.
 */
package com.prirera.interact.myprofile

/** What MyProfileViewImpl's controls ask of its presenter. */
interface IMyProfilePresenter {
    fun onManagerClicked()
    fun onChangeProfileImageClicked()
    fun onEmailLongClicked()
    fun onWorkPhoneLongClicked()
    fun onMobileLongClicked()
    fun removeProfilePicture()
    fun takePicture()
    fun selectPicture()
}
