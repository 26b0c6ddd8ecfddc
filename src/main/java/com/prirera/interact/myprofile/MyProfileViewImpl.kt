/*
 * A profile screen view that inflates its layout when built, fills in contact fields, manager
 * details and the profile picture on the presenter's calls, and sends user taps back to that
 * presenter. Data flows into the show and set methods. User actions come back through the
 * listeners registered in init and through the picture-options bottom sheet. setPresenter must run
 * before any of those listeners fire, because each one reads the lateinit presenter.
 */
package com.prirera.interact.myprofile

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.Person
import com.prirera.interact.personprofile.PersonAdditionalFields
import com.prirera.interact.personprofile.PersonProfile
import com.prirera.interact.views.BottomSheetDialogFullHeight

import de.hdodenhof.circleimageview.CircleImageView

@SuppressLint("ViewConstructor")
class MyProfileViewImpl(val activity: Activity) : LinearLayout(activity), IMyProfileView {

    /**
     * Reading this before setPresenter runs throws UninitializedPropertyAccessException. The
     * listeners read it only when tapped, so setting it after construction is fine.
     */
    private lateinit var presenter: IMyProfilePresenter

    init {
        // Passing this as root attaches the layout's children to this LinearLayout, so the later
        // findViewById calls find them. It must run before setupClickListeners.
        LayoutInflater.from(context).inflate(R.layout.view_my_profile, this)
        setupClickListeners()
    }

    override fun showContactDetailsHeader() {
        findViewById<TextView>(R.id.contact_details_header).visibility = View.VISIBLE
    }

    override fun showManager(managerProfile: PersonProfile, person: Person) {
        // The manager header and row are made visible here, so they show only once a manager has
        // been supplied.
        this.findViewById<TextView>(R.id.manager_header).visibility = View.VISIBLE
        this.findViewById<LinearLayout>(R.id.manager_layout).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.managerName).text = managerProfile.fullName
        this.findViewById<TextView>(R.id.managerJobTitle).text = managerProfile.jobTitle
        ImageHelper.loadAssetImage(this.findViewById<CircleImageView>(R.id.managerImage),
                managerProfile.assetId,
                5,
                R.drawable.person_silhouette)
    }

    override fun showDefaultProfileImage() {
        findViewById<CircleImageView>(R.id.myprofile_profile_image).visibility = View.VISIBLE
        findViewById<CircleImageView>(R.id.myprofile_profile_image).setImageResource(R.drawable.person_silhouette)
    }

    override fun showProfilePictureOptions() {
        // Wraps the activity in AppTheme so the sheet's MaterialButtons are inflated with that
        // theme whatever the activity's own theme is.
        val styledContext = ContextThemeWrapper(activity, R.style.AppTheme)
        // attachToRoot is false: this view only supplies layout params, and the inflated sheet is
        // handed to the dialog instead.
        val layoutView = LayoutInflater.from(styledContext).inflate(R.layout.bottom_dialog_profile_picture, this, false)
        val bottomSheetDialog = BottomSheetDialogFullHeight(styledContext, layoutView)

        layoutView.findViewById<MaterialButton>(R.id.remove_picture).setOnClickListener {
            val message = resources.getString(R.string.remove_profile_photo_confirmation)
            // The sheet closes at once, but the presenter removes the picture only if the user
            // answers yes in the popup.
            PopupHelper.showMessageYesNo(context, message) { presenter.removeProfilePicture() }
            bottomSheetDialog.dismiss()
        }

        layoutView.findViewById<MaterialButton>(R.id.take_picture).setOnClickListener {
            // Dismissing before calling the presenter means the sheet is already gone when the
            // camera or picker flow starts.
            bottomSheetDialog.dismiss()
            presenter.takePicture()
        }

        layoutView.findViewById<MaterialButton>(R.id.select_picture).setOnClickListener {
            bottomSheetDialog.dismiss()
            presenter.selectPicture()
        }

        bottomSheetDialog.show()
    }

    override fun setAdditionalInfo(additionalFields: Map<AdditionalFields, String>) {
        // The cast requires additional_info_main_layout to be a LinearLayout; any other view type
        // throws ClassCastException.
        PersonAdditionalFields.populateAdditionalFields(context, additionalFields, this.findViewById<View>(R.id.additional_info_main_layout) as LinearLayout)
    }

    override fun setChangeProfileImageVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden link takes no space in the layout.
        findViewById<TextView>(R.id.myprofile_change_profile_image).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setImageAssetId(assetId: Int) {
        // Made visible in case an earlier call or the layout left the image hidden.
        findViewById<CircleImageView>(R.id.myprofile_profile_image).visibility = View.VISIBLE
        ImageHelper.loadAssetImage(findViewById(R.id.myprofile_profile_image),
                assetId,
                5,
                R.drawable.person_silhouette)
    }

    override fun setImageBitmap(bitmap: Bitmap) {
        findViewById<CircleImageView>(R.id.myprofile_profile_image).visibility = View.VISIBLE
        findViewById<CircleImageView>(R.id.myprofile_profile_image).setImageBitmap(bitmap)
    }

    fun setPresenter(presenter: IMyProfilePresenter) {
        this.presenter = presenter
    }

    /**
     * The row is the text view's parent. For example, Extension set to null or "" clears the text
     * and hides its whole row. The parent must be a View, or the cast fails.
     */
    override fun setProfileField(field: ProfileField, value: String?) {
        val fieldView = getProfileFieldView(field)
        fieldView?.text = value
        // Hide the whole row when there is no value to show.
        (fieldView?.parent as View?)?.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun setProgressVisibility(visible: Boolean) {
        // GONE removes the spinner overlay from layout instead of just hiding it.
        findViewById<RelativeLayout>(R.id.spinnerLayout).visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun getProfileFieldView(field: ProfileField): TextView? {
        // The when has no else branch, so it compiles only while every ProfileField case is listed
        // here. A new case needs its own view id.
        return when (field) {
            ProfileField.Email -> findViewById(R.id.myprofile_email_value)
            ProfileField.WorkPhone -> findViewById(R.id.myprofile_work_phone_value)
            ProfileField.Extension -> findViewById(R.id.myprofile_extension_value)
            ProfileField.Mobile -> findViewById(R.id.myprofile_mobile_value)
            ProfileField.PrimaryDept -> findViewById(R.id.myprofile_department_value)
            ProfileField.PrimaryCompany -> findViewById(R.id.myprofile_company_value)
            ProfileField.PrimaryLocation -> findViewById(R.id.myprofile_main_location_value)
        }
    }

    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.manager_layout).setOnClickListener { presenter.onManagerClicked() }
        findViewById<TextView>(R.id.myprofile_change_profile_image).setOnClickListener { presenter.onChangeProfileImageClicked() }
        // Returning true consumes the long press, so no ordinary click is also delivered to the
        // row.
        findViewById<LinearLayout>(R.id.email_details_layout).setOnLongClickListener {
            presenter.onEmailLongClicked()
            true
        }
        findViewById<LinearLayout>(R.id.work_phone_layout).setOnLongClickListener {
            presenter.onWorkPhoneLongClicked()
            true
        }
        findViewById<LinearLayout>(R.id.mobile_layout).setOnLongClickListener {
            presenter.onMobileLongClicked()
            true
        }
    }
}
