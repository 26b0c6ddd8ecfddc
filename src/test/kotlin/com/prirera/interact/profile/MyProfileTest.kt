/*
 * Opens MyProfileActivity for the signed-in person against a TestTenant server. It checks the
 * details shown, copying the e-mail address by long press, and three ways of changing the picture:
 * a picked file, the camera, and removal. The open helper waits for the manager row, which appears
 * once the profile has loaded. The pictureOption helper taps the change-picture control and then
 * one choice in the dialog it opens. Each change is checked through the server's received
 * requests, which are strings of the form "METHOD path".
 */
package com.prirera.interact.profile

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.MyProfileActivity
import com.prirera.interact.interfaces.ITenantInformationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MyProfileTest {

    private fun open(): Activity {
        val activity = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get()
        TestTenant.idleUntil { activity.findViewById<View>(R.id.manager_layout).isShown }
        return activity
    }

    private fun Activity.pictureOption(id: Int) {
        findViewById<View>(R.id.myprofile_change_profile_image).performClick()
        // The option is looked up in the most recently shown dialog, which is the one the
        // change-picture control opened.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    @Test
    fun myProfileShowsTheSignedInPersonAndChangesThePicture() {
        val server = TestTenant.start(signedInAs = "alice")
        // The tenant's info is loaded, and the test waits for it to complete before the profile
        // opens.
        val tenant = ServiceLocator.instance.resolve(ITenantInformationService::class.java).loadTenantInfo()
        TestTenant.idleUntil { tenant.isCompleted }
        val profile = open()
        assertEquals("+44 20 7946 0001", profile.findViewById<TextView>(R.id.myprofile_work_phone_value).text.toString())
        assertFalse(profile.findViewById<View>(R.id.spinnerLayout).isShown)
        assertEquals("Carol Cole", profile.findViewById<TextView>(R.id.managerName).text.toString())
        // The additional-info section fills in after the rest of the profile, so it gets its own
        // wait.
        TestTenant.idleUntil { profile.findViewById<ViewGroup>(R.id.additional_info_main_layout).childCount == 2 }

        profile.findViewById<View>(R.id.email_details_layout).performLongClick()
        val clipboard = profile.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A long press on the e-mail row puts the address on the clipboard as its first item.
        assertEquals("alice@example.com", clipboard.primaryClip!!.getItemAt(0).text.toString())

        profile.pictureOption(R.id.select_picture)
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // This file is not created yet, so the first result below points at a file that does not
        // exist.
        val picture = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "picked.png")
        // A picked file that can't be read changes nothing.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertFalse("POST /api/asset/upload/assets" in server.received)
        // Writes a real 40 by 30 PNG to the same path, so the second result can be decoded.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // An accepted picture is uploaded as an asset and then set with a PUT; the spinner hides
        // again once that is done.
        TestTenant.idleUntil { "PUT /api/people/1/profile-picture" in server.received && !profile.findViewById<View>(R.id.spinnerLayout).isShown }
        assertTrue("POST /api/asset/upload/assets" in server.received)

        // A camera picture with an EXIF quarter turn is turned and read back through the app's content:// copy.
        profile.pictureOption(R.id.take_picture)
        val shot = shadowOf(profile).nextStartedActivityForResult.intent
        // The camera writes to the URI the app passed in EXTRA_OUTPUT; that URI's last path
        // segment names the file inside the cache directory, where the photo is written directly.
        val photo = File(profile.cacheDir, shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        // Orientation 6 is the EXIF value for a 90-degree clockwise turn.
        ExifInterface(photo).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        // The data intent is null, so the result has to be found through the output file alone.
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null)
        TestTenant.idleUntil { server.received.count { it == "PUT /api/people/1/profile-picture" } == 2 }

        // Opened again, the profile shows the uploaded picture, then the picture is removed.
        val again = open()
        val image = again.findViewById<View>(R.id.myprofile_profile_image)
        // The image view keeps its loaded URL as a tag; an asset path there shows the uploaded
        // picture was used.
        assertTrue((image.getTag(R.id.image_url) as String).contains("/api/asset/"))
        again.pictureOption(R.id.remove_picture)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Removal, once confirmed with the dialog's positive button, is also a PUT on the same
        // path, which brings the count to three.
        TestTenant.idleUntil { server.received.count { it == "PUT /api/people/1/profile-picture" } == 3 }
        server.shutdown()
    }
}
