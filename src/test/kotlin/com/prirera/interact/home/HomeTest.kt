/*
 * Tests the home screen and the extended content screen against the TenantServer, signed in as one
 * user. home builds HomeActivity and waits until the widget list has more than one row and has
 * laid out all of them. widget finds a row by a view id that only its layout has, and inner
 * reaches that row's nested list. The tests check which requests are made and which adapter each
 * widget type gets. They also check that a reused row stops following its first widget, and cover
 * the More panel, the mandatory reads notice, and ExtendedContentActivity's paging and refresh.
 */
package com.prirera.interact.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.prirera.analytics.AnalyticsLogger
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.HomeActivity
import com.prirera.interact.home.adapter.CleanListWidgetAdapter
import com.prirera.interact.home.adapter.HorizontalWidgetAdapter
import com.prirera.interact.home.adapter.ListWidgetAdapter
import com.prirera.interact.home.adapter.ListWithPreviewWidgetAdapter
import com.prirera.interact.home.adapter.MandatoryWidgetAdapter
import com.prirera.interact.home.adapter.TimelineWidgetAdapter
import com.prirera.interact.home.adapter.WidgetsAdapter
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Content
import com.prirera.interact.models.Widget
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.prirera.interact.services.WidgetService
import com.prirera.interact.stubs.TenantServer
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
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The 12000dp height keeps every widget row and all its items laid out at once, so childCount
 * equals itemCount.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h12000dp")
class HomeTest {

    private lateinit var server: TenantServer

    @Before
    fun start() {
        server = TestTenant.start(signedInAs = "alice")
    }

    @After
    fun stop() = server.shutdown()

    private fun home(): Pair<Activity, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        val list = home.findViewById<RecyclerView>(R.id.home_widgets)
        // Waits until every row is laid out, not just counted, because widget() searches only
        // laid-out children.
        TestTenant.idleUntil { list.adapter!!.itemCount > 1 && list.childCount == list.adapter!!.itemCount }
        return home to list
    }

    /** The widget row that has a view with this id. */
    private fun RecyclerView.widget(id: Int): View =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<View>(id) != null }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.inner() = findViewById<RecyclerView>(R.id.widget_recyclerview)

    @Test
    fun homeShowsTheBroadcastAndEachWidgetWithItsLayoutAndItems() {
        val before = AnalyticsLogger.events.size
        val (_, list) = home()
        // Exactly one HomepageLoaded event has been logged since this home opened, and its single
        // field has the value "1".
        assertEquals(listOf("1"), AnalyticsLogger.events.drop(before).single { it.name == "HomepageLoaded" }.fields.map { it.value })
        assertTrue(server.received.containsAll(listOf("GET /mobile/settings", "GET /api/homepage/1/layout",
                "GET /api/widget/mobile-content/11", "GET /api/mandatoryread", "GET /api/widget/mobile-timeline/16")))
        // The broadcast banner is row 0, so the six widgets with items take rows 1 to 6.
        assertEquals(7, list.adapter!!.itemCount)
        // Row 0 is the broadcast, so the first widget, News, is row 1.
        assertEquals("The office is closed on Friday", list.getChildAt(0).text(R.id.broadcast_header_title))
        assertEquals("News", list.getChildAt(1).text(R.id.widget_vertical_list_title))
        val rows = mapOf(
                R.id.widget_vertical_list_title to ListWidgetAdapter::class.java,
                R.id.widget_vertical_list_with_preview_title to ListWithPreviewWidgetAdapter::class.java,
                R.id.widget_clean_list_content_title to CleanListWidgetAdapter::class.java,
                R.id.widget_horizontal_content_title to HorizontalWidgetAdapter::class.java,
                R.id.mandatory_reads_count to MandatoryWidgetAdapter::class.java,
                R.id.widget_timeline_title to TimelineWidgetAdapter::class.java)
        // Each widget type gets its own adapter class for its nested list.
        for ((id, type) in rows) assertEquals(type, list.widget(id).inner().adapter!!.javaClass)
        val news = list.widget(R.id.widget_vertical_list_title).inner()
        // The nested list holds all 25 items of the widget's answer, with no paging.
        assertEquals(25, news.adapter!!.itemCount)
        assertEquals("News 1", news.getChildAt(0).text(R.id.widget_item_title))
        assertEquals("Featured", list.widget(R.id.widget_vertical_list_with_preview_title).text(R.id.widget_vertical_list_with_preview_title))
        // The count view shows the number of mandatory reads as text.
        assertEquals("2", list.widget(R.id.mandatory_reads_count).text(R.id.mandatory_reads_count))
        assertEquals("Health and safety", list.widget(R.id.mandatory_reads_count).inner().getChildAt(0).text(R.id.widget_item_title))
        // Widget 17 (Events) has no items, so it is dropped.
        assertFalse((0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.widget_vertical_list_title)?.text == "Events" })
    }

    @Test
    fun aRowReboundToAnotherWidgetGetsNoneOfTheFirstWidgetsItems() {
        val (_, list) = home()
        val widgets = list.adapter as WidgetsAdapter
        val news = widgets.items.first { it.title == "News" }
        // A second list widget with only one item, so the reused row can be told apart by its
        // count.
        val more = WidgetEx(Widget("18", "Mobile_Content", "list", "More news", null))
        more.widgetItems.value = listOf(Content.Item(1, "Old news", null, 0, null))
        // The old widgets plus the new one are passed together, which keeps News in place.
        widgets.setItems(widgets.items + more)
        // The news row's holder is reused for the other list widget, then the news items change.
        val holder = list.getChildViewHolder(list.widget(R.id.widget_vertical_list_title))
        // Binds the News row's holder to the new widget, as a recycled view would be.
        widgets.onBindViewHolder(holder, widgets.getPositionOf(more))
        // If the holder still followed News, its nested list would now show 3 items instead of 1.
        news.widgetItems.value = news.widgetItems.value!!.take(3)
        assertEquals(1, holder.itemView.inner().adapter!!.itemCount)
    }

    @Test
    fun moreButtonOpensThePanelWithTheStoredBiometricSetting() {
        // Stored before the screen opens, so the panel must read the saved value.
        BiometricHelper.setBiometricEnabled(true)
        val (home, _) = home()
        home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_action_more).actionView!!.performClick()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer opens by sliding, and settle runs the slide to its end.
        TestTenant.settle(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.END))
        assertTrue(home.findViewById<CompoundButton>(R.id.more_biometric).isChecked)
    }

    @Test
    fun closingTheMandatoryReadsNoticeHidesItForGood() {
        val (_, list) = home()
        // widget() finds the row, and the second lookup reaches the notice inside it.
        val notice = list.widget(R.id.mandatoryReadsWarningBox).findViewById<View>(R.id.mandatoryReadsWarningBox)
        assertEquals(View.VISIBLE, notice.visibility)
        list.widget(R.id.mandatoryReadsWarningCloseButton).findViewById<View>(R.id.mandatoryReadsWarningCloseButton).performClick()
        assertEquals(View.GONE, notice.visibility)
        // The closed state is stored under show_mandatory_reads_info, which reads as true when
        // absent.
        assertFalse(ServiceLocator.instance.resolve(ISharedPreferencesService::class.java).getBoolean("show_mandatory_reads_info", true))
        // A new home screen reads that setting and keeps the notice hidden.
        val (_, again) = home()
        assertEquals(View.GONE, again.widget(R.id.mandatoryReadsWarningBox).findViewById<View>(R.id.mandatoryReadsWarningBox).visibility)
    }

    @Test
    fun moreOpensTheExtendedScreenOfTheWidgetsType() {
        val (home, list) = home()
        list.widget(R.id.widget_vertical_list_more).findViewById<View>(R.id.widget_vertical_list_more).performClick()
        var next = shadowOf(home).nextStartedActivity
        // The list widget's More opens the extended content screen with the widget's id, 11, as a
        // string extra.
        assertEquals("com.prirera.interact.activities.ExtendedContentActivity", next.component!!.className)
        assertEquals("11", next.getStringExtra(WidgetService.getWidgetIdKey()))
        list.widget(R.id.widget_timeline_more).findViewById<View>(R.id.widget_timeline_more).performClick()
        next = shadowOf(home).nextStartedActivity
        // The timeline widget's More opens ExtendedTimelineActivity with id 16.
        assertEquals("com.prirera.interact.activities.ExtendedTimelineActivity", next.component!!.className)
        assertEquals("16", next.getStringExtra(WidgetService.getWidgetIdKey()))
    }

    private fun extendedContent(widgetId: String): Activity {
        // Loads the widgets before building the screen, which looks its widget up by the id in the
        // intent.
        val load = ServiceLocator.instance.resolve(IWidgetService::class.java).loadWidgets()
        TestTenant.idleUntil { load.isCompleted }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName("com.prirera.interact.activities.ExtendedContentActivity") as Class<Activity>
        val intent = Intent(ApplicationProvider.getApplicationContext(), type).putExtra(WidgetService.getWidgetIdKey(), widgetId)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /**
     * Runs on an 800dp screen, so the list lays out only part of its rows and pages as it scrolls.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun extendedContentClosesForAnUnknownWidgetElseLoadsPageByPageAndRefreshes() {
        // An id the server does not know closes the screen at once.
        assertTrue(extendedContent("999").isFinishing)
        val screen = extendedContent("11")
        val list = screen.findViewById<RecyclerView>(R.id.widget_recyclerview)
        // The first page holds 20 items.
        TestTenant.idleUntil { list.adapter!!.itemCount == 20 }
        assertEquals("News", screen.findViewById<Toolbar>(R.id.toolbar).title.toString())
        // Requests are counted against before, so earlier loads of widget 11 do not affect the
        // check.
        val pages = { server.received.count { it == "GET /api/widget/mobile-content/11" } }
        var before = pages()
        // At the list's end the next page loads; the short one is the last.
        list.scrollToPosition(19)
        // Scrolling to item 19 loads the next page, which brings only 5 items, fewer than a full
        // page.
        TestTenant.idleUntil { list.adapter!!.itemCount == 25 }
        list.scrollToPosition(24)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Exactly one page request followed the first: after the short page nothing more is asked
        // for, even with half a second of idle time.
        assertEquals(++before, pages())
        list.scrollToPosition(0)
        val refresh = list.parent as SwipeRefreshLayout
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read and called as a pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A refresh asks for the first page again and replaces the list with its 20 items.
        TestTenant.idleUntil { pages() == before + 1 && list.adapter!!.itemCount == 20 }
    }
}
