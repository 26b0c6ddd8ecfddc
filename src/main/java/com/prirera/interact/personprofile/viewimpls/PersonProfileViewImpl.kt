/*
 * Renders a person's profile screen as a LinearLayout and forwards every user action to an
 * IPersonProfilePresenter, which drives the display back through the PersonProfileView methods.
 * The init block inflates the layout and wires the listeners, but those listeners call the
 * presenter only when tapped, so presenter must be assigned before the first tap. Follow state is
 * kept in the follow button's own drawable rather than in a field. Quick email depends on a
 * mobile-settings lookup that completes later. Profile fields show or hide their rows depending on
 * whether a value is present.
 */
package com.prirera.interact.personprofile.viewimpls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import bolts.Continuation

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.formatPhoneNumber
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.MobileSettings
import com.prirera.interact.personprofile.PersonAdditionalFields
import com.prirera.interact.personprofile.PersonProfile
import com.prirera.interact.personprofile.PersonProfileView
import com.prirera.interact.personprofile.presenter.IPersonProfilePresenter
import com.prirera.interact.views.BottomSheetDialogFullHeight

import kotlinx.android.synthetic.main.view_person_profile.view.*

class PersonProfileViewImpl(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes), PersonProfileView {

    init {
        // Inflation must come first, because the synthetic view properties used below resolve
        // against the children it adds.
        LayoutInflater.from(context).inflate(R.layout.view_person_profile, this)
        setOnClickListenersForViews()

        val screenWidth = context.resources.displayMetrics.widthPixels
        // Each action label is capped at a third of the screen width, so a 1080 px screen gives
        // each label at most 360 px.
        val maxWidth = screenWidth / 3

        person_follow_text.maxWidth = maxWidth
        person_email_text.maxWidth = maxWidth
        person_call_text.maxWidth = maxWidth
    }

    override fun displayProfile() {
        contact_details_header.visibility = View.VISIBLE
    }

    override fun showDefaultImage() {
        person_profile_image.visibility = View.VISIBLE
        person_profile_image.setImageResource(R.drawable.person_silhouette)
    }

    override fun showIsFollowing() {
        // Sets the same drawable the follow click handler checks for, so the next tap on this
        // button unfollows.
        person_follow_text.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.following_40), null, null)
        person_follow_text.text = context.getString(R.string.following)
    }

    override fun showFollowButton() {
        person_follow_text.visibility = View.VISIBLE
    }

    override fun showQuickEmail() {
        person_email_text.visibility = View.VISIBLE
    }

    override fun setAdditionalInfo(additionalFields: Map<AdditionalFields, String>?) {
        // A null or empty map leaves the additional-info layout untouched.
        if (additionalFields != null && additionalFields.isNotEmpty()) {
            PersonAdditionalFields.addFieldsToLayout(context, additionalFields, additional_info_main_layout as LinearLayout)
        }
    }

    override fun setCallVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        person_call_text.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setProfileImage(assetId: Int) {
        person_profile_image.visibility = View.VISIBLE
        // Passes the silhouette drawable, the same image showDefaultImage displays.
        ImageHelper.loadAssetImage(person_profile_image, assetId, 5, R.drawable.person_silhouette)
    }

    private fun setOnClickListenersForViews() {
        manager_layout.setOnClickListener { presenter.openManager() }

        person_follow_text.setOnClickListener {
            // The top compound drawable (index 1) doubles as the follow state. Showing follow_40
            // means not followed, so the tap switches to following and calls followPerson; any
            // other drawable counts as following and toggles back. The check compares
            // constantState because each getDrawable call returns a new instance.
            if (person_follow_text.compoundDrawables[1].constantState == context.getDrawable(R.drawable.follow_40)!!.constantState) {
                person_follow_text.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.following_40), null, null)
                person_follow_text.text = context.getString(R.string.following)
                presenter.followPerson()
            } else {
                person_follow_text.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.follow_40), null, null)
                person_follow_text.text = context.getString(R.string.follow)
                presenter.unfollowPerson()
            }
        }

        // The quick-email listener is attached only if the settings lookup succeeds with
        // quickEmailEnabled. Until then, or if the lookup fails or the setting is off, tapping
        // person_email_text does nothing, while the email details row below still calls
        // sendQuickEmail.
        ServiceLocator.instance.resolve(IWidgetService::class.java).getMobileSettings().onSuccess(Continuation<MobileSettings, Unit> { task ->
            val result = task.result

            if (result.quickEmailEnabled) {
                person_email_text.setOnClickListener {
                    presenter.sendQuickEmail()
                }
            }
        })

        person_call_text.setOnClickListener { presenter.choosePhone() }
        // A tap and a long press on each detail row trigger different actions: quick email or copy
        // email, call or copy.
        setupClickListeners(email_details_layout,
                { presenter.sendQuickEmail() },
                { presenter.copyEmail() })
        setupClickListeners(work_phone_layout,
                { presenter.callWorkPhone() },
                { presenter.copyWorkPhone() })
        setupClickListeners(mobile_layout,
                { presenter.callMobile() },
                { presenter.copyMobile() })


    }

    override fun showManagerProfile(manager: PersonProfile, person: PersonProfile) {
        manager_header.visibility = View.VISIBLE
        manager_layout.visibility = View.VISIBLE
        // The header is formatted with the viewed person's first name, while the row below shows
        // the manager's own name, title and image.
        val managerText = context.getString(R.string.personManager, person.firstName)
        managerName.text = manager.fullName
        managerJobTitle.text = manager.jobTitle
        manager_header.text = managerText
        ImageHelper.loadAssetImage(managerImage, manager.assetId, 5, R.drawable.person_silhouette)
    }

    override fun setProfileField(field: ProfileField, value: String?) {
        val fieldView = getFieldView(field)

        if (fieldView != null) {
            fieldView.text = value
            // A field that sits directly in person_profile_constraint hides only itself, because
            // hiding that parent would blank the whole profile. Any other field also hides its
            // enclosing container when the value is null or empty.
            val parent = fieldView.parent as View?
            if (parent == null || parent.id != R.id.person_profile_constraint) {
                parent?.visibility = if (!value.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            fieldView.visibility = if (!value.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    // The when is exhaustive over ProfileField, so adding an enum constant requires a matching
    // view here.
    private fun getFieldView(field: ProfileField): TextView? =
        when (field) {
            ProfileField.Name -> person_name
            ProfileField.Job -> person_job_title
            ProfileField.Email -> person_email_value
            ProfileField.WorkPhone -> person_work_phone_value
            ProfileField.Extension -> person_extension_value
            ProfileField.Mobile -> person_mobile_value
            ProfileField.PrimaryDept -> person_department_value
            ProfileField.PrimaryCompany -> person_company_value
            ProfileField.PrimaryLocation -> person_main_location_value
        }

    private fun setupClickListeners(view: View, regularClick: () -> Unit, longClick: () -> Unit) {
        view.setOnClickListener {
            regularClick()
        }

        view.setOnLongClickListener {
            longClick()
            // Returning true consumes the long press, so the regular click does not also fire.
            true
        }
    }

    override fun showPhoneChoice(workNumber: String?, mobileNumber: String?) {

        // Inflating through a wrapper themed with AppTheme gives the sheet that theme's
        // attributes, whatever the host context's theme is.
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.AppTheme)
        val callBottomSheetView = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.bottom_dialog_call_button, null)

        val dialog = BottomSheetDialogFullHeight(contextThemeWrapper, callBottomSheetView)

        // A call row is revealed only for a non-empty number. formatPhoneNumber changes only the
        // displayed text; callNumber receives the raw number.
        if (!workNumber.isNullOrEmpty()) {
            callBottomSheetView.findViewById<LinearLayout>(R.id.work_call_layout).visibility = VISIBLE
            callBottomSheetView.findViewById<TextView>(R.id.work_call_number).text = workNumber!!.formatPhoneNumber()
        }

        if (!mobileNumber.isNullOrEmpty()) {
            callBottomSheetView.findViewById<LinearLayout>(R.id.personal_call_layout).visibility = VISIBLE
            callBottomSheetView.findViewById<TextView>(R.id.personal_call_number).text = mobileNumber!!.formatPhoneNumber()
        }

        // The sheet is dismissed before the call is placed. The `!!` assumes this row is tapped
        // only when its number was non-null.
        callBottomSheetView.findViewById<LinearLayout>(R.id.work_call_layout).setOnClickListener {
            dialog.dismiss()
            presenter.callNumber(workNumber!!)
        }

        callBottomSheetView.findViewById<LinearLayout>(R.id.personal_call_layout).setOnClickListener {
            dialog.dismiss()
            presenter.callNumber(mobileNumber!!)
        }

        dialog.show()
    }

    // Assigned after construction; any click handler wired in init throws if it fires before this
    // is set.
    lateinit var presenter: IPersonProfilePresenter
}
