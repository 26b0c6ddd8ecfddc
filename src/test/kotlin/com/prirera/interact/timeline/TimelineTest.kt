/*
 * Checks the timeline widget against a TestTenant server that is started signed in for each test.
 * The tests cover the home screen, the extended timeline activity, deleting one's own posts, and
 * MediaGridAdapter's span sizes. The helpers wait for the list to be ready, count the server's
 * loads of widget 16, post events on the app's Otto bus, and advance the main looper's clock.
 * advanceUntil moves the clock 100 ms before each check, so work the app schedules with a delay
 * gets to run. The extended helper loads the widgets and then opens the activity by class name.
 */
package com.prirera.interact.timeline

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.HomeActivity
import com.prirera.interact.events.PostPreviewEvent
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent.Sender
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.services.WidgetService
import com.prirera.interact.stubs.TenantServer
import com.prirera.interact.stubs.TimelineRoutes
import com.squareup.otto.Bus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class TimelineTest {
    private lateinit var server: TenantServer

    @Before
    fun start() { server = TestTenant.start(signedInAs = "alice") }

    @After
    fun stop() = server.shutdown()

    /**
     * Fails at the !! for a position that has not been laid out.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Widget 16 is the id the extended helper opens by default, so this counts its reloads.
     */
    private fun loads() = server.received.count { it == "GET /api/widget/mobile-timeline/16" }
    private fun post(event: Any) = ServiceLocator.instance.resolve(Bus::class.java).post(event)
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun advanceUntil(condition: () -> Boolean) = TestTenant.idleUntil { idleFor(100); condition() }

    private fun ready(list: () -> RecyclerView?) =
        TestTenant.idleUntil { list()?.childCount == 3 && list()!!.row(0).shows(R.id.widget_item_options) }

    private fun homeTimeline(home: Activity) =
        (home.findViewById<View>(R.id.widget_timeline_add_post)?.parent as View?)?.findViewById<RecyclerView>(R.id.widget_recyclerview)

    private fun extended(widgetId: String = "16"): Activity {
        ServiceLocator.instance.resolve(IWidgetService::class.java).loadWidgets().let { TestTenant.idleUntil { it.isCompleted } }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName("com.prirera.interact.activities.ExtendedTimelineActivity") as Class<Activity>
        val intent = Intent(ApplicationProvider.getApplicationContext(), type).putExtra(WidgetService.getWidgetIdKey(), widgetId)
        val controller = Robolectric.buildActivity(type, intent).setup().visible()
        // An unknown id makes the activity finish during setup. It is then destroyed instead of
        // waited on, and still returned so the caller can check isFinishing.
        if (controller.get().isFinishing) controller.destroy() else ready { controller.get().findViewById(R.id.widget_recyclerview) }
        return controller.get()
    }

    @Test
    fun homeTimelineShowsPostsLikesOpensDocumentsAuthorAndComposerAndPreviewsPosts() {
        // The launcher has loaded the tenant's info, which the pictures' URLs need.
        ServiceLocator.instance.resolve(ITenantInformationService::class.java).loadTenantInfo().let { TestTenant.idleUntil { it.isCompleted } }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        ready { homeTimeline(home) }
        val list = homeTimeline(home)!!
        val papers = list.row(0)
        assertEquals("Alice Archer", papers.text(R.id.widget_item_title))
        assertEquals("1 hour ago", papers.text(R.id.widget_item_timestamp))
        assertEquals(3, papers.findViewById<ViewGroup>(R.id.widget_item_documents).childCount)
        // Three documents are shown, and the fourth is counted in the more-documents text.
        assertEquals("1 more document", papers.text(R.id.widget_item_more_documents_text))
        val grid = list.row(1).findViewById<RecyclerView>(R.id.widget_item_media_grid)
        assertEquals(3, grid.adapter!!.itemCount)
        val pictures = { (0 until 3).map { grid.getChildAt(it)?.findViewById<ImageView>(R.id.media_image)?.drawable } }
        TestTenant.idleUntil { pictures().all { it != null } }
        // All three cells must have a drawable, and none may be the attachment placeholder.
        assertFalse(pictures().any { shadowOf(it).createdFromResId == R.drawable.ic_attachment_image })

        list.row(2).findViewById<View>(R.id.widget_item_like).performClick()
        TestTenant.idleUntil { list.row(2).text(R.id.widget_item_like) == "Liked" }
        // The like is stored on the server's post by author 2, with the signed-in person's id 1.
        assertEquals(setOf(1), TimelineRoutes.posts.first { it.authorId == 2 }.likes)

        papers.findViewById<ViewGroup>(R.id.widget_item_documents).getChildAt(0).performClick()
        TestTenant.idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        // The first document is a PDF, opened by an intent with that MIME type.
        assertEquals("application/pdf", shadowOf(home).nextStartedActivity.type)
        list.row(2).performClick()
        // Tapping elsewhere on a row opens its author's profile.
        assertEquals("2", shadowOf(home).nextStartedActivity.getStringExtra("PersonId"))
        home.findViewById<View>(R.id.widget_timeline_add_post).performClick()
        // The add-post button opens the composer, marked by the UI_state extra.
        assertEquals("TimelinePost", shadowOf(home).nextStartedActivity.getStringExtra("UI_state"))

        post(PostPreviewEvent("Hello everyone", emptyList()))
        // The preview is inserted as a fourth row at the top of the list.
        TestTenant.idleUntil { list.childCount == 4 }
        assertEquals("Hello everyone", list.row(0).text(R.id.widget_item_body))
        assertTrue(list.row(0).shows(R.id.widget_item_preview_label))
        assertFalse(list.row(0).shows(R.id.widget_item_options) || list.row(0).shows(R.id.widget_item_more_documents))
        // The row moved down by the preview opens its own post.
        papers.findViewById<View>(R.id.widget_item_more_documents).performClick()
        val opened = shadowOf(home).nextStartedActivity.getStringExtra("POST_ITEM")
        // The JSON in POST_ITEM is parsed back with AssetsHelper to check which post was opened.
        assertEquals("Alice Archer", AssetsHelper.fromJson(opened, TimelineItem::class.java).title)
    }

    @Test
    fun extendedTimelineClosesForUnknownWidgetsOpensTheComposerAndReloadsForOthersRefreshes() {
        // Id 99 is not a known widget, so the activity finishes during setup.
        assertTrue(extended("99").isFinishing)
        val timeline = extended()
        timeline.findViewById<View>(R.id.toolbar_logo).performClick()
        assertEquals("TimelinePost", shadowOf(timeline).nextStartedActivity.getStringExtra("UI_state"))

        val before = loads()
        post(TimelineWidgetRefreshEvent(Sender.TimelineExtended))
        idleFor(2000)
        // A refresh sent by the extended timeline itself does not reload it, even after two
        // seconds of looper time.
        assertEquals(before, loads())
        post(TimelineWidgetRefreshEvent(Sender.RefreshAll))
        // A RefreshAll event reloads it exactly once.
        advanceUntil { loads() == before + 1 }
    }

    @Test
    fun onlyOwnPostsHaveOptionsAndDeleteAfterConfirmation() {
        val list = extended().findViewById<RecyclerView>(R.id.widget_recyclerview)
        // Row 2 belongs to another author, so it has no options.
        assertFalse(list.row(2).shows(R.id.widget_item_options))
        val before = loads()
        val deleted = list.row(0)
        deleted.findViewById<View>(R.id.widget_item_options).performClick()
        // Delete opens a confirmation; the post is removed only after its positive button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.action_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The row on its way out opens nothing.
        idleFor(0)
        deleted.performClick()
        // Null here means the tap on the leaving row started no activity.
        assertNull(shadowOf(deleted.context as Activity).nextStartedActivity)
        TestTenant.idleUntil { list.adapter!!.itemCount == 2 }
        // After the delete, the server holds two posts and the list reloads once, ending with two
        // rows.
        advanceUntil { TimelineRoutes.posts.size == 2 && loads() == before + 1 && list.childCount == 2 }
    }

    @Test
    fun mediaGridGivesTheFirstOfAnOddNumberTheWholeRow() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val photo = TimelineFile("a.jpg", "jpg")
        val odd = MediaGridAdapter(context, listOf(photo, photo, photo), TimelineItem()).spanLookup
        // With three items in two columns, the first spans both columns and the other two share
        // the next row.
        assertEquals(listOf(2, 1, 1), (0..2).map { odd.getSpanSize(it) })
        // With an even count, the first item does not span the row.
        assertEquals(1, MediaGridAdapter(context, listOf(photo, photo), TimelineItem()).spanLookup.getSpanSize(0))
    }
}
