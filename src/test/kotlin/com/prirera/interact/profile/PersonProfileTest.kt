/*
 * Checks PersonProfileActivity against a TestTenant server that is started signed in before each
 * test and shut down after it. The tests cover a person's details and manager, the call action,
 * hidden empty rows, and following. The open helper starts a profile the way the app does: it
 * calls EventHandler.openProfile from a plain activity and builds PersonProfileActivity from the
 * intent that activity started. It then waits until both the follow button and the manager row are
 * shown.
 */
package com.prirera.interact.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.stubs.TenantServer
import com.prirera.interact.views.BottomSheetDialogFullHeight
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PersonProfileTest {

    private lateinit var server: TenantServer
    /**
     * A bare Activity, built on first use, that serves only as the caller whose started intent is
     * captured.
     */
    private val from by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun start() {
        server = TestTenant.start(signedInAs = "alice")
    }

    @After
    fun stop() = server.shutdown()

    /** Opens the person's profile as the app does, and waits for it and the mobile settings to load. */
    private fun open(personId: Int): Activity {
        EventHandler.openProfile(personId, from)
        // Building from the captured intent gives the profile exactly the extras that openProfile
        // put in.
        val profile = Robolectric.buildActivity(PersonProfileActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        TestTenant.idleUntil { profile.view(R.id.person_follow_text).isShown && profile.view(R.id.manager_layout).isShown }
        return profile
    }

    /**
     * This is a property getter, so the service is resolved again on each read.
     */
    private val people get() = ServiceLocator.instance.resolve(IPersonService::class.java)

    private fun Activity.view(id: Int) = findViewById<View>(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Pops the next started intent, so each call consumes one.
     */
    private fun dialled(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun profileShowsThePersonAndTheirManagerAndOpensTheManager() {
        val alice = open(1)
        assertEquals("Alice Archer", alice.text(R.id.person_name))
        assertEquals("alice@example.com", alice.text(R.id.person_email_value))
        assertTrue(alice.view(R.id.person_profile_image).isShown)
        assertTrue(alice.view(R.id.person_email_text).isShown)
        assertEquals("Alice's manager", alice.text(R.id.manager_header))
        assertEquals("Carol Cole", alice.text(R.id.managerName))
        val additional = alice.findViewById<ViewGroup>(R.id.additional_info_main_layout)
        // Additional info is a flat list of TextViews, each header followed by its value.
        assertEquals(listOf("Hobbies", "Chess"), (0 until additional.childCount).map { (additional.getChildAt(it) as TextView).text.toString() })

        alice.view(R.id.manager_layout).performClick()
        // The manager's id is passed as a string extra, not an int.
        assertEquals("3", shadowOf(alice).nextStartedActivity.getStringExtra(EventHandler.PERSON_ID))
    }

    @Test
    fun callOffersAChoiceOnlyWhenThereAreTwoNumbersAndEmptyFieldsAreHidden() {
        val alice = open(1)
        alice.view(R.id.person_call_text).performClick()
        // With both a work and a personal number, the call button opens a bottom sheet that offers
        // both.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialogFullHeight
        assertTrue(sheet.findViewById<View>(R.id.work_call_layout)!!.isShown)
        sheet.findViewById<View>(R.id.personal_call_layout)!!.performClick()
        // Choosing a number closes the sheet before dialling.
        assertFalse(sheet.isShowing)
        assertEquals("tel:+447700900001", dialled(alice).dataString)

        // Bob has no work phone, extension or location: their rows are hidden.
        val bob = open(2)
        assertFalse(bob.view(R.id.work_phone_layout).isShown)
        // The extension and location rows are hidden through their parent rows, not through their
        // value views.
        assertFalse((bob.view(R.id.person_extension_value).parent as View).isShown)
        assertFalse((bob.view(R.id.person_main_location_value).parent as View).isShown)
        bob.view(R.id.person_call_text).performClick()
        // With only one number, the dialler is started directly.
        assertEquals(Intent.ACTION_DIAL, dialled(bob).action)
        // No new dialog was opened: the latest dialog is still the sheet from the first profile.
        assertEquals(sheet, ShadowDialog.getLatestDialog())
    }

    @Test
    fun followTogglesAndTheServerKeepsIt() {
        val bob = open(2)
        assertEquals("Follow", bob.text(R.id.person_follow_text))
        bob.view(R.id.person_follow_text).performClick()
        // The label changes at once, before the server has answered.
        assertEquals("Following", bob.text(R.id.person_follow_text))
        TestTenant.idleUntil { people.getUser(2).result?.isFollowing == true }
        assertTrue("PUT /api/people/followers/2" in server.received)

        val again = open(2)
        // A freshly opened profile shows the follow state from the server.
        assertEquals("Following", again.text(R.id.person_follow_text))
        again.view(R.id.person_follow_text).performClick()
        assertEquals("Follow", again.text(R.id.person_follow_text))
        // Unfollowing sends a DELETE on the same path that the follow used for its PUT.
        TestTenant.idleUntil { "DELETE /api/people/followers/2" in server.received }
    }
}
