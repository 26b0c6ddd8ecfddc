/*
 * Drives the top menu through Robolectric against a TestTenant server. The first test opens the
 * home screen and checks loading, expanding, opening sections and links, pull-to-refresh, and how
 * the menu reacts to logout and login bus events. The second checks the retry view after a failed
 * load. The third builds a MenuAdapter on a hand-made tree. The helpers titles and row force a
 * layout pass, so every adapter position has a view holder before it is read.
 */
package com.prirera.interact.navigation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.activities.HomeActivity
import com.prirera.interact.events.LoginEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.topMenu.MenuAdapter
import com.prirera.interact.topMenu.MenuViewHolder
import com.prirera.interact.topMenu.TopMenuSection
import com.prirera.interact.topMenu.TopMenuView
import com.squareup.otto.Bus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Lays the list out and gives the titles of its rows. */
fun RecyclerView.titles(): List<String> {
    // Without an item animator, inserted and removed rows take effect at the next layout instead
    // of lingering as animated children.
    itemAnimator = null
    // A fixed 600 by 5000 pixel pass is tall enough for every row here, so each position gets a
    // holder; a position without one fails at the !!.
    measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 600, 5000)
    return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title).text.toString() }
}

/**
 * Goes through titles(), so the list is laid out first; if two rows share a title, the first one
 * is used.
 */
fun RecyclerView.row(title: String): View = findViewHolderForAdapterPosition(titles().indexOf(title))!!.itemView

/**
 * The link prefix that the Handbook row is expected to open, built from the tenant host the app
 * resolves.
 */
fun host() = "https://" + ServiceLocator.instance.resolve(ITenantInformationService::class.java).getTenantHost()

@RunWith(RobolectricTestRunner::class)
class TopMenuTest {

    @Test
    fun homeTopMenuLoadsExpandsOpensRefreshesAndFollowsSignIn() {
        val server = TestTenant.start(signedInAs = "alice")
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = screen.get()
        val menu = home.findViewById<TopMenuView>(R.id.top_menu)
        val recycler = menu.findViewById<RecyclerView>(R.id.recycler)
        TestTenant.idleUntil { recycler.adapter != null }
        assertEquals(listOf("Menu", "News", "Policies", "Handbook", "Status"), recycler.titles())

        recycler.row("News").performClick()
        // Expanding News inserts its two children directly after it, so Policies moves from index
        // 2 to index 4.
        assertEquals(listOf("Menu", "News", "Company news", "Team news", "Policies", "Handbook", "Status"), recycler.titles())
        recycler.row("Policies").performClick()
        // Policies is a section, so tapping it starts ContentAreaActivity with its id and title
        // instead of expanding.
        val section = shadowOf(home).nextStartedActivity
        assertEquals(ContentAreaActivity::class.java.name, section.component!!.className)
        assertEquals(20, section.getIntExtra("SectionId", -1))
        assertEquals("Policies", section.getStringExtra("Title"))
        recycler.row("Handbook").performClick()
        assertEquals(host() + "/page/5", shadowOf(home).nextStartedActivity.getStringExtra("extra.url"))

        // This is a lambda, so the count is read when it is called below, after the refresh and
        // the login.
        val loads = { server.received.count { it == "GET /api/navigation/top-menu" } }
        // The current adapter is kept so the refreshed one can be told apart. The refresh is fired
        // through SwipeRefreshLayout's private mListener, read by reflection on the menu, which is
        // itself a SwipeRefreshLayout.
        val shown = recycler.adapter
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(menu) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refreshed menu has arrived once a new adapter is set, not when the server has the request.
        TestTenant.idleUntil { recycler.adapter !== shown && !menu.isRefreshing }

        val bus = ServiceLocator.instance.resolve(Bus::class.java)
        // Otto delivers the event on the posting thread before post returns, so the adapter is
        // already cleared on the next line.
        bus.post(LogoutEvent())
        assertNull(recycler.adapter)
        bus.post(LoginEvent())
        // Five rows means the reloaded menu has arrived with News collapsed again.
        TestTenant.idleUntil { recycler.adapter?.itemCount == 5 }
        assertEquals(2, loads())
        // A closed screen's menu is off the bus.
        screen.pause().stop().destroy()
        bus.post(LogoutEvent())
        assertNotNull(recycler.adapter)
        server.shutdown()
    }

    @Test
    fun failedMenuLoadShowsRetry() {
        val server = TestTenant.start()
        // Built straight from the application context with no attributes; the view starts its own
        // load with no activity around it.
        val menu = TopMenuView(ApplicationProvider.getApplicationContext(), null)
        TestTenant.idleUntil { menu.findViewById<View>(R.id.retry).visibility == View.VISIBLE }
        // After a failure the view still has an adapter, just an empty one.
        assertEquals(0, menu.adapter!!.itemCount)
        server.shutdown()
    }

    @Test
    fun adapterIndexesDepthFirstExpandsInPlaceAndShadesByDepth() {
        val e = TopMenuSection(5, "E")
        val b = TopMenuSection(2, "B", children = listOf(e))
        val c = TopMenuSection(3, "C")
        val a = TopMenuSection(1, "A", children = listOf(b, c))
        val d = TopMenuSection(4, "D")
        val recycler = RecyclerView(ApplicationProvider.getApplicationContext())
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = MenuAdapter(listOf(a, d))
        // Group ids number every node depth-first across the whole tree, collapsed or not: A 0, B
        // 1, E 2, C 3, D 4.
        assertEquals(listOf(0, 1, 2, 3, 4), listOf(a, b, e, c, d).map { it.getGroupId() })
        assertEquals(listOf("A", "D"), recycler.titles())

        recycler.row("A").performClick()
        // Expanding A shows only its direct children; E stays hidden because B is collapsed.
        assertEquals(listOf("A", "B", "C", "D"), recycler.titles())
        recycler.row("B").performClick()
        assertEquals(listOf("A", "B", "E", "C", "D"), recycler.titles())
        recycler.row("A").performClick()
        assertEquals(listOf("A", "D"), recycler.titles())
        recycler.row("A").performClick()
        // B was expanded before A was collapsed, yet E is not shown, so collapsing a parent also
        // collapses its expanded children.
        assertEquals(listOf("A", "B", "C", "D"), recycler.titles())

        recycler.row("B").performClick()
        val alphas = recycler.titles().indices.map {
            Color.alpha(((recycler.findViewHolderForAdapterPosition(it) as MenuViewHolder).getBackgroundView().background as ColorDrawable).color)
        }
        // Alpha grows by 64 per level of depth: rows A, B, E, C, D sit at depths 0, 1, 2, 1, 0,
        // giving 0, 64, 128, 64, 0.
        assertEquals(listOf(0, 64, 128, 64, 0), alphas)

        // A row tapped while it is being removed has no position, and the tap is ignored.
        val removing = recycler.row("E")
        // Collapsing A starts E's removal while E's view is still held in removing.
        recycler.row("A").performClick()
        removing.performClick()
        assertEquals(listOf("A", "D"), recycler.titles())
        // A child that starts expanded under a collapsed parent is hidden with its own children.
        recycler.adapter = MenuAdapter(listOf(TopMenuSection(6, "F", children = listOf(TopMenuSection(7, "G", expanded = true, children = listOf(TopMenuSection(8, "H")))))))
        assertEquals(listOf("F"), recycler.titles())
    }
}
