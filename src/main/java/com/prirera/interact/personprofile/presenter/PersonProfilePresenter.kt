/*
 * Loads one person by id through the person service and, once that task succeeds, stores the
 * result in personProfile and pushes the image, fields, manager and additional info to the
 * attached view. Field binding also requests mobile settings, which decide whether follow and
 * quick email controls appear and set quickEmailEnabled for sendQuickEmail. Every action method
 * reads personProfile, so it must run only after loadPerson has succeeded. Follow and unfollow
 * send a request, then ask the person service to refresh that user.
 */
package com.prirera.interact.personprofile.presenter

import android.content.Context

import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.toPhoneNumber
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.IProfileHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.personprofile.FollowPerson
import com.prirera.interact.personprofile.PersonProfile
import com.prirera.interact.personprofile.PersonProfileView
import com.prirera.interact.personprofile.UnFollowPerson
import com.prirera.interact.personprofile.viewimpls.ProfileField

class PersonProfilePresenter(private val context: Context) :
        BasePresenter<PersonProfileView>(), IPersonProfilePresenter {
    private val personService = ServiceLocator.instance.resolve(IPersonService::class.java)
    private val profileHelper = ServiceLocator.instance.resolve(IProfileHelper::class.java)

    private val analyticsService = ServiceLocator.instance.resolve(IAnalyticsService::class.java)

    /**
     * Stays false until mobile settings arrive, so sendQuickEmail does nothing before then or when
     * the setting is off.
     */
    private var quickEmailEnabled = false

    /**
     * Assigned only in loadPerson's success callback; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var personProfile: PersonProfile

    private fun bindProfileFields() {
        // With no view attached, nothing is bound and the settings request is never made.
        with(getView() ?: return) {
            setProfileField(ProfileField.Name, personProfile.fullName)
            setProfileField(ProfileField.Job, personProfile.jobTitle)
            setProfileField(ProfileField.Email, personProfile.email)
            setProfileField(ProfileField.WorkPhone, personProfile.workPhone)
            setProfileField(ProfileField.Extension, personProfile.phoneExtension)
            setProfileField(ProfileField.Mobile, personProfile.mobile)
            setProfileField(ProfileField.PrimaryDept, personProfile.primaryDepartment)
            setProfileField(ProfileField.PrimaryCompany, personProfile.primaryCompany)
            setProfileField(ProfileField.PrimaryLocation, personProfile.primaryLocation)
            displayProfile()

            // Follow state is shown only when the settings allow follow controls, so isFollowing
            // alone never reveals the following marker.
            ServiceLocator.instance.resolve(IWidgetService::class.java)
                    .getMobileSettings().onSuccess {
                        if (it.result.showFollowUnfollow) {
                            showFollowButton()

                            if (personProfile.isFollowing) {
                                showIsFollowing()
                            }
                        }

                        quickEmailEnabled = it.result.quickEmailEnabled

                        // Quick email needs both the setting and an email; a null or empty email
                        // keeps it hidden even when enabled.
                        if (quickEmailEnabled && !personProfile.email.isNullOrEmpty()) {
                            showQuickEmail()
                        }
                    }

            // Call is visible when either number has non-blank text; for example, mobile " " with
            // workPhone null hides it.
            setCallVisible(personProfile.mobile.isNullOrBlank()
                    .not() || personProfile.workPhone.isNullOrBlank().not())
        }
    }

    private fun fetchManagerProfile() {
        // A managerID of 0 is treated as having no manager, so no request is made.
        if (personProfile.managerID == 0) return

        val managerProfileTask = personService.getUser(personProfile.managerID)

        managerProfileTask.onSuccess {
            val managerProfile = managerProfileTask.result

            // Passes the person as well, so the view can show the manager alongside the profile
            // being viewed.
            getView()?.showManagerProfile(managerProfile, personProfile)
        }
    }

    private fun bindProfileImage() {
        // Placeholder asset ids fall back to the default image instead of being loaded.
        if (!ImageHelper.isPlaceholderAsset(personProfile.assetId)) {
            getView()?.setProfileImage(personProfile.assetId)
        } else {
            getView()?.showDefaultImage()
        }
    }

    override fun sendQuickEmail() {
        if (quickEmailEnabled) {
            profileHelper.sendQuickEmail(context, personProfile.email)
        }
    }

    override fun callMobile() {
        // Requires a non-null mobile, otherwise the !! throws.
        callNumber(personProfile.mobile!!)
    }

    override fun callWorkPhone() {
        callNumber(personProfile.workPhone!!)
    }

    override fun callNumber(number: String) {
        profileHelper.callNumber(context, number)
    }

    fun loadPerson(personID: String) {
        // A non-numeric id throws NumberFormatException here, before any request is sent.
        val personIdInt = personID.toInt()

        val personProfileTask = personService.getUser(personIdInt)

        // Steps run in order: image, fields and settings, manager fetch, additional info, then
        // analytics, which logs the original string id.
        personProfileTask.onSuccess {
            personProfile = personProfileTask.result

            bindProfileImage()

            bindProfileFields()

            fetchManagerProfile()

            getView()?.setAdditionalInfo(personProfile.additionalFieldsExt)

            analyticsService.logViewProfile(personID)
        }
    }

    override fun copyWorkPhone() {
        profileHelper.copyToClipboard(personProfile.workPhone!!)
    }

    override fun openManager() {
        EventHandler.openProfile(personProfile.managerID, context)
    }

    // Lets the user pick when both numbers exist, otherwise calls whichever one is present.
    override fun choosePhone() {
        val fixedNumber = personProfile.workPhone.toPhoneNumber()
        val mobileNumber = personProfile.mobile.toPhoneNumber()

        // Both numbers present lets the user pick; for example, work "" and mobile "555" calls the
        // mobile directly, and two empty numbers do nothing.
        if (fixedNumber.isNotEmpty() && mobileNumber.isNotEmpty()) {
            getView()?.showPhoneChoice(fixedNumber, mobileNumber)
        } else if (fixedNumber.isNotEmpty()) {
            callNumber(fixedNumber)
        } else if (mobileNumber.isNotEmpty()) {
            callNumber(mobileNumber)
        }
    }

    override fun unfollowPerson() {
        // The id goes out as a string and UnFollowPerson parses it back; continueWith chains the
        // refresh after the request rather than using onSuccess.
        UnFollowPerson().get(personProfile.id.toString()).continueWith {
            personService.refreshUser(personProfile.id!!)
        }
    }

    override fun followPerson() {
        FollowPerson().get(personProfile.id.toString()).continueWith {
            // Requires a non-null id, otherwise the !! throws inside the continuation.
            personService.refreshUser(personProfile.id!!)
        }
    }

    override fun copyMobile() {
        // Requires a non-null mobile, otherwise the !! throws.
        profileHelper.copyToClipboard(personProfile.mobile!!)
    }

    override fun copyEmail() {
        // Requires a non-null email, otherwise the !! throws.
        profileHelper.copyToClipboard(personProfile.email!!)
    }
}
