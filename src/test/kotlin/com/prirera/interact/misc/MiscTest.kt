/*
 * Gathers checks on smaller parts of the app: search and its recent terms, the recent-search
 * adapter, the lock screen, analytics events, asset images and popups. Tests that use the network
 * start the stub tenant with a signed-in user, while the others call helpers and adapters
 * directly. Analytics checks count only the events after a position taken before the action, so
 * events left by earlier work are ignored.
 */
package com.prirera.interact.misc

import android.app.Activity
import android.app.KeyguardManager
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.prirera.analytics.AnalyticsLogger
import com.prirera.interact.*
import com.prirera.interact.activities.*
import com.prirera.interact.enums.LoginMode
import com.prirera.interact.helpers.*
import com.prirera.interact.interfaces.*
import com.prirera.interact.main.BaseRecentsSearchAdapter.*
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.prirera.interact.searchEverything.adapter.RecentSearchEverythingAdapter
import com.prirera.interact.searchEverything.model.RecentSearchEverythingRecords
import com.prirera.interact.topMenu.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MiscTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val analytics get() = ServiceLocator.instance.resolve(IAnalyticsService::class.java)
    /**
     * Skips the first from events and renders each remaining one as its name followed by the list
     * of its field values. For example, a Search event with the single field policy becomes
     * Search[policy].
     */
    private fun events(from: Int) = AnalyticsLogger.events.drop(from).map { e -> e.name + e.fields.map { it.value } }

    @Test
    fun searchStoresRecentTermsThatRunAgainAndClear() {
        val server = TestTenant.start("alice")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val toolbar = home.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        // The search item appears in the toolbar menu only after the looper runs, so it is awaited
        // before being invoked.
        TestTenant.idleUntil { toolbar.menu.findItem(R.id.menu_action_search) != null }
        toolbar.menu.performIdentifierAction(R.id.menu_action_search, 0)
        val activity = com.prirera.interact.login.LoginFlow.next<SearchActivity>(home)
        val field = activity.findViewById<EditText>(R.id.search_term)
        val list = activity.findViewById<RecyclerView>(R.id.recent_searches)
        val before = AnalyticsLogger.events.size
        // A blank term is submitted first and must log no Search event, while the real term logs
        // exactly one.
        field.setText(" ")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        field.setText("policy")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestTenant.idleUntil { activity.findViewById<TextView>(R.id.search_results).text.isNotEmpty() }
        assertEquals(listOf("Search[policy]"), events(before).filter { it.startsWith("Search") })
        // One stored term gives two rows, a header and the term. Row 1 runs the term again, and
        // row 0 holds the clear control.
        assertEquals(2, list.adapter!!.itemCount)
        list.getChildAt(1).performClick()
        // Tapping the stored term must send a second search request to the server.
        TestTenant.idleUntil { server.received.count { it == "GET /api/search" } == 2 }
        list.getChildAt(0).findViewById<View>(R.id.clear).performClick()
        // Clearing must remove every row, the header included.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun rowsHaveTheirLayoutsAndSearchTermsTheSearchIcon() {
        val adapter = RecentSearchEverythingAdapter()
        // The first record uses the search-term ordinal and the second uses type 5. Only the
        // search term should get an icon.
        val term = RecentSearchEverythingRecords("a", RecentSearchEverythingRecords.RecordType.SearchEverythingTerm.ordinal)
        adapter.setItems(arrayListOf(Header("h"), Item(term), Item(RecentSearchEverythingRecords("b", 5))))
        // Header and item rows get different view types, and each view type is the layout id
        // itself.
        assertEquals(listOf(R.layout.recent_search_header_view, R.layout.recent_search_record_view), (0..1).map { adapter.getItemViewType(it) })
        // Rows 1 and 2, the two items, are each bound in a fresh holder, and the test records
        // whether the icon received a drawable.
        val icons = (1..2).map { i ->
            val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(i))
            adapter.onBindViewHolder(holder, i)
            holder.itemView.findViewById<ImageView>(R.id.item_icon).drawable != null
        }
        assertEquals(listOf(true, false), icons)
    }

    @Test
    fun lockOpensOverTheAppAndClosesOnlyOnAConfirmedCredential() {
        TestTenant.start("alice")
        // With biometrics enabled and a user signed in, the launcher must start the lock screen as
        // one of the next two activities.
        BiometricHelper.setBiometricEnabled(true)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        TestTenant.idleUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        // Two started intents are taken, so the lock screen may come either before or after the
        // other one.
        assertTrue(BiometricActivity::class.java.name in List(2) { shadowOf(launcher).nextStartedActivity.component!!.className })
        // With no secure keyguard, opening the lock shows the toast asking the user to enable
        // screen security.
        Robolectric.buildActivity(BiometricActivity::class.java).setup()
        assertEquals(app.getString(R.string.lockscreen_security_enable), ShadowToast.getTextOfLatestToast())
        // Once the keyguard is secure, opening the lock shows the biometric permission toast
        // instead.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        val lock = Robolectric.buildActivity(BiometricActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.biometric_permission), ShadowToast.getTextOfLatestToast())
        // Back must not close the lock, and neither an OK result for 242 nor a cancelled result
        // for 241 may close it. Only an OK result for 241 finishes it.
        lock.onBackPressed()
        shadowOf(lock).callOnActivityResult(242, Activity.RESULT_OK, null)
        shadowOf(lock).callOnActivityResult(241, Activity.RESULT_CANCELED, null)
        assertFalse(lock.isFinishing)
        shadowOf(lock).callOnActivityResult(241, Activity.RESULT_OK, null)
        assertTrue(lock.isFinishing)
    }

    @Test
    fun eventsCarryTheirFieldsAndThrowablesGoToCrashReports() {
        val before = AnalyticsLogger.events.size
        analytics.logViewProfile("2")
        analytics.logLogin(LoginMode.magicLinkSms)
        // Tab 2 logs a page hit for the people directory followed by TabPeople, while tab 7 logs
        // only a page hit for home.
        analytics.logTabSelected(2, "1")
        analytics.logTabSelected(7, "1")
        // A blank search and an empty people search log nothing.
        analytics.logSearch(" ")
        analytics.logSearchPeople("")
        // A titled section logs its id and kind, and a link section with no title logs no fields.
        // A side menu link logs just its title.
        analytics.logMenuItem(TopMenuSection(4, "News"))
        analytics.logMenuItem(TopMenuSection(5, null, TopMenuSection.MenuType.Link))
        analytics.logMenuItem(SideMenuItem(6, "Docs", SideMenuItemType.Link))
        assertEquals(listOf("ViewProfile[2, Person]", "Login[MagicLinkSms]", "PageHitAnalytics[1, Person, People Directory]",
            "TabPeople[]", "PageHitAnalytics[1, Person, Home]", "MenuItem[4, Section]", "MenuItem[]", "MenuItem[Docs]"), events(before))
        // The throwable must reach a log entry under the crash reporter's tag, carrying the same
        // message.
        analytics.recordThrowable(IllegalStateException("boom"))
        assertEquals("boom", ShadowLog.getLogsForTag(FirebaseCrashlytics.TAG).last().throwable.message)
    }

    @Test
    fun assetImagesComeFromTheTenantAndMissingOnesAreRemembered() {
        val server = TestTenant.start("alice")
        val tenant = ServiceLocator.instance.resolve(ITenantInformationService::class.java)
        // Tenant info is loaded and awaited before any asset image is requested.
        tenant.loadTenantInfo()
        TestTenant.idleUntil { tenant.tenantInfo != null }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The view is given a fixed 48 by 48 size inside a real content view, so it has dimensions
        // to load into.
        val view = ImageView(activity).also { activity.setContentView(it, FrameLayout.LayoutParams(48, 48)) }
        // Asset 52 loads from the server, and the fallback of -1 is not used. Asset 999 ends up
        // showing the fallback drawable passed with it.
        ImageHelper.loadAssetImage(view, 52, 5, -1)
        TestTenant.idleUntil { view.drawable != null }
        ImageHelper.loadAssetImage(view, 999, 5, R.drawable.ic_attachment)
        TestTenant.idleUntil { view.drawable?.let { shadowOf(it).createdFromResId } == R.drawable.ic_attachment }
        // The request count is noted after 999 has failed once. The later calls for 999 and 3838
        // must add no requests, and each must show its own fallback at once without idling.
        val requests = server.received.size
        ImageHelper.loadAssetImage(view, 999, 5, R.drawable.ic_attachment_zip)
        assertEquals(R.drawable.ic_attachment_zip, shadowOf(view.drawable).createdFromResId)
        ImageHelper.loadAssetImage(view, 3838, 5, R.drawable.ic_attachment_video)
        assertEquals(R.drawable.ic_attachment_video, shadowOf(view.drawable).createdFromResId)
        assertEquals(requests, server.received.size)
        assertTrue("GET /api/asset/52" in server.received)
        assertEquals(R.drawable.ic_attachment_document_pdf, shadowOf(ImageHelper.getAttachmentIcon("application/pdf")).createdFromResId)
    }

    @Test
    fun sampleSizesErrorAssetsAndPopups() {
        val options = BitmapFactory.Options().apply { outWidth = 4000; outHeight = 3000 }
        // For a 4000 by 3000 source, the sample size must be 4 at 1080 by 810 and 1 when the
        // requested size equals the source.
        assertEquals(4, ImageHelper.calculateInSampleSize(options, 1080, 810))
        assertEquals(1, ImageHelper.calculateInSampleSize(options, 4000, 3000))
        // -1 and 10275 count as error assets, but 52, which loads in the test above, does not.
        assertEquals(listOf(true, true, false), listOf(-1, 10275, 52).map { ImageHelper.isErrorAsset(it) })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val missing = Uri.fromFile(File(activity.cacheDir, "missing.jpg"))
        // A URI to a file that does not exist must come back equal to the input.
        assertEquals(missing, ImageHelper.normalizeImageUriSafely(activity, missing))
        var ran = false
        PopupHelper.showMessageYesNo(activity, "Delete?") { ran = true }
        // The positive button must read Yes. The callback may run only after the looper does,
        // which is why the test idles until it has run.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestTenant.idleUntil { ran }
    }
}
