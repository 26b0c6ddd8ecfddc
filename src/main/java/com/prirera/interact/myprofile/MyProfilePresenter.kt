/*
 * Presenter for the signed-in user's own profile. loadProfile fetches the person, and showPerson
 * pushes contact fields, picture, manager and additional fields to the view; since person is
 * lateinit, it must be set this way before any click handler runs. A picture change goes through
 * the camera or the picker. onActivityResult then decodes the image, shows it, saves it to the
 * cache and uploads it as an asset. Finally it points the profile at the new asset id. Removing
 * the picture points the profile at 0. Every network call goes through the local request helper,
 * which wraps a lambda in a Requestable.
 */
package com.prirera.interact.myprofile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import bolts.Task
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.extensions.getUriForFile
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.IProfileHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.AssetModelToPassIntoRetrofit
import com.prirera.interact.models.Person
import com.prirera.interact.mvp.BasePresenter
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import java.io.File
import java.io.IOException

/** Loads the signed-in person's own profile (GET /api/people/me) and changes their picture. */
class MyProfilePresenter(private val activity: Activity) : BasePresenter<IMyProfileView>(), IMyProfilePresenter {
    private val personService = ServiceLocator.instance.resolve(IPersonService::class.java)
    private val profileHelper = ServiceLocator.instance.resolve(IProfileHelper::class.java)
    private val analyticsService = ServiceLocator.instance.resolve(IAnalyticsService::class.java)

    /**
     * Set by showPerson; click handlers and setProfilePicture read it and throw if the profile has
     * not loaded yet.
     */
    private lateinit var person: Person
    /**
     * The temporary file the camera writes into; it is read back when the TAKE_PICTURE result
     * arrives.
     */
    private var photoFile: File? = null

    fun loadProfile() {
        getView()?.setProgressVisibility(true)
        // continueWith runs whether or not the fetch failed, so the spinner always hides; after a
        // failure nothing else is shown.
        personService.fetchCurrentPerson().continueWith { task ->
            getView()?.setProgressVisibility(false)
            if (!task.isFaulted) showPerson(task.result)
        }
    }

    private fun showPerson(person: Person) {
        this.person = person
        // person is stored before the view check, so later handlers can use it even if no view is
        // attached now.
        val view = getView() ?: return
        view.setProfileField(ProfileField.Email, person.email)
        view.setProfileField(ProfileField.WorkPhone, person.workPhone)
        view.setProfileField(ProfileField.Extension, person.phoneExtension)
        view.setProfileField(ProfileField.Mobile, person.mobile)
        view.setProfileField(ProfileField.PrimaryDept, person.primaryDepartment)
        view.setProfileField(ProfileField.PrimaryCompany, person.primaryCompany)
        view.setProfileField(ProfileField.PrimaryLocation, person.primaryLocation)
        view.showContactDetailsHeader()
        // Placeholder asset ids show the built-in default image instead of loading the asset.
        if (ImageHelper.isPlaceholderAsset(person.assetId)) view.showDefaultProfileImage() else view.setImageAssetId(person.assetId)
        view.setChangeProfileImageVisibility(true)
        // No manager lookup is made for id 0.
        if (person.managerID != 0) {
            // onSuccess skips a failed lookup, so the manager section is left as it was.
            personService.getUser(person.managerID).onSuccess { getView()?.showManager(it.result, person) }
        }
        // The tenant's fields that the person has a value for.
        request { it.getAdditionalFields() }.onSuccess { task ->
            val values = person.additionalFields.orEmpty().associate { it.id to it.value }
            // A LinkedHashMap keeps the tenant's field order for the view; AdditionalFields is a
            // data class, so identical definitions collapse into one key.
            val fields = LinkedHashMap<AdditionalFields, String>()
            // Walks the tenant's definitions and keeps those where this person has a non-empty
            // value, e.g. definitions 3 and 5 with the person's values {3: "A", 5: ""} give only 3
            // → "A"; definitions the person has no value for are dropped.
            task.result.forEach { field -> values[field.id]?.takeIf { it.isNotEmpty() }?.let { fields[field] = it } }
            getView()?.setAdditionalInfo(fields)
        }
        // Logged once per shown profile, when the requests above have started, not when they
        // finish.
        analyticsService.logViewMyProfile()
    }

    override fun onManagerClicked() {
        // Uses the stored person, so it needs a loaded profile.
        EventHandler.openProfile(person.managerID, activity)
    }

    override fun onChangeProfileImageClicked() {
        analyticsService.logChangeProfilePicture()
        getView()?.showProfilePictureOptions()
    }

    override fun onEmailLongClicked() {
        // A missing email is copied as empty text instead of failing.
        profileHelper.copyToClipboard(person.email.orEmpty())
    }

    override fun onWorkPhoneLongClicked() {
        profileHelper.copyToClipboard(person.workPhone.orEmpty())
    }

    override fun onMobileLongClicked() {
        profileHelper.copyToClipboard(person.mobile.orEmpty())
    }

    override fun removeProfilePicture() {
        // Asset id 0 clears the picture; the default image appears only after the request
        // succeeds.
        setProfilePicture(0).onSuccess { getView()?.showDefaultProfileImage() }
    }

    override fun takePicture() {
        // A new file in the app cache for each attempt; createTempFile adds a unique part between
        // the prefix and .jpg.
        val file = File.createTempFile("IMG_", ".jpg", activity.cacheDir)
        photoFile = file
        // The camera writes the full image to the URI from getUriForFile, which needs the
        // write-permission grant.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, activity.getUriForFile(file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, TAKE_PICTURE)
    }

    override fun selectPicture() {
        // Any image type through the system picker; the chosen URI arrives in the result's data.
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), SELECT_PICTURE)
    }

    /** The camera's or picker's picture, handed on by the host, becomes the profile picture. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results change nothing.
        if (resultCode != Activity.RESULT_OK) return
        val uri = when (requestCode) {
            // Camera results are read from photoFile, since the camera wrote to EXTRA_OUTPUT; if
            // that file reference is lost, nothing happens.
            TAKE_PICTURE -> Uri.fromFile(photoFile ?: return)
            // Picker results carry the image URI in data; a result without one is ignored.
            SELECT_PICTURE -> data?.data ?: return
            else -> return
        }
        // A picture that can't be read or decoded leaves the profile picture as it is.
        val bitmap = try {
            // The URI is normalized first, then passed to decodeSampledBitmap.
            ImageHelper.decodeSampledBitmap(activity, ImageHelper.normalizeImageUriSafely(activity, uri))
        } catch (error: IOException) { return } catch (error: IllegalArgumentException) { return }
        // The new picture shows at once, before the upload starts.
        getView()?.setImageBitmap(bitmap)
        // The decoded bitmap, saved as a cache file, is what gets uploaded, not the original file.
        val file = ImageHelper.saveBitmapToCache(bitmap)
        getView()?.setProgressVisibility(true)
        // Sent as multipart field "file" with type image/jpeg. onSuccessTask runs the profile
        // update with the new asset's id only if the upload succeeded. continueWith hides the
        // spinner on every outcome and logs analytics only when both steps worked.
        request { it.uploadAsset(MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))) }
                .onSuccessTask { task -> setProfilePicture(task.result.id) }
                .continueWith { task ->
                    getView()?.setProgressVisibility(false)
                    if (!task.isFaulted) analyticsService.logSaveProfilePicture()
                }
    }

    /**
     * A PUT with the asset id for the loaded person, whose id is passed as a string path value.
     */
    private fun setProfilePicture(assetId: Int): Task<Boolean> =
            request { it.updateProfilePicture(person.id.toString(), AssetModelToPassIntoRetrofit(assetId)) }

    /**
     * Wraps the lambda in a one-off Requestable and starts it with get, ignoring params; callers
     * read the task's result as the response type T.
     */
    private fun <T> request(call: (INetworkApi) -> Call<T>): Task<T> = object : Requestable<T>() {
        override fun getCall(api: INetworkApi, vararg params: String?): Call<T> = call(api)
    }.get()

    companion object {
        // Request codes that onActivityResult matches; the host activity has to pass its results
        // on for them to arrive.
        const val TAKE_PICTURE = 1
        const val SELECT_PICTURE = 2
    }
}
