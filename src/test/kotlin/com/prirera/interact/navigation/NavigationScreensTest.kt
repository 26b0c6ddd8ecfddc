/*
 * Covers screens reached from navigation, with a signed-in user on the stub tenant: a content area
 * with its side menu, favourites, and the user's links. Each is checked by what it lists and by
 * the intents its rows start. Lists fill only after the looper runs, so each test idles until the
 * adapter reaches the expected count before touching rows. Rows are found by title, and pages are
 * checked by the url extra they pass to the web view screen.
 */
package com.prirera.interact.navigation

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.prirera.interact.R
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.AppLinksActivity
import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.activities.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationScreensTest {

    /** The list inside the view that the screen put in its root container. */
    private fun listIn(activity: Activity) =
            (activity.findViewById<ViewGroup>(R.id.root_container).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView

    @Test
    fun contentAreaShowsContentAndSideMenuAndReloadsOnResume() {
        val server = TestTenant.start(signedInAs = "alice")
        val intent = Intent(ApplicationProvider.getApplicationContext(), ContentAreaActivity::class.java)
                .putExtra("SectionId", 10).putExtra("Title", "News")
        val controller = Robolectric.buildActivity(ContentAreaActivity::class.java, intent).setup()
        val activity = controller.get()
        val side = activity.findViewById<RecyclerView>(R.id.side_menu)
        // The side menu is awaited until it has three rows, and then the content titles are read.
        TestTenant.idleUntil { side.adapter?.itemCount == 3 }
        assertEquals(listOf("Welcome to the new intranet", "Quarterly results", "Team offsite"),
                activity.findViewById<RecyclerView>(R.id.contents).titles())
        assertEquals("News", activity.supportActionBar!!.title)

        // The menu action must open the drawer at the end edge. TestTenant.settle is called on the
        // drawer before each check of whether it is open.
        shadowOf(activity).clickMenuItem(R.id.action_menu)
        TestTenant.settle(activity.view)
        assertTrue(activity.view.isDrawerOpen(Gravity.END))
        side.row("Company news").performClick()
        // A side menu row starts its own section, here 11, and the drawer must close afterwards.
        assertEquals(11, shadowOf(activity).nextStartedActivity.getIntExtra("SectionId", -1))
        TestTenant.settle(activity.view)
        assertFalse(activity.view.isDrawerOpen(Gravity.END))

        // A lambda, so each call counts the request log as it is now. One search is sent on
        // creation and another on resume after a pause.
        val searches = { server.received.count { it == "GET /api/search" } }
        assertEquals(1, searches())
        controller.pause().resume()
        TestTenant.idleUntil { searches() == 2 }
        server.shutdown()
    }

    @Test
    fun favouritesListRemoveAndOpen() {
        val server = TestTenant.start(signedInAs = "alice")
        // The favourites screen is loaded by name with Class.forName and narrowed to an Activity
        // subclass before being built.
        val type = Class.forName("com.prirera.interact.activities.FavouritesActivity").asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type).setup().get()
        val list = listIn(activity)
        TestTenant.idleUntil { list.adapter?.itemCount == 2 }
        // Removing a favourite must send a delete for that page and shrink the list to one row.
        list.row("Welcome to the new intranet").findViewById<View>(R.id.remove).performClick()
        TestTenant.idleUntil { list.adapter?.itemCount == 1 }
        assertTrue("DELETE /api/page/101/favourites" in server.received)
        list.row("Travel policy").performClick()
        // Opening a favourite passes the page's URL on the tenant host in the url extra.
        assertEquals(host() + "/page/104", shadowOf(activity).nextStartedActivity.getStringExtra("extra.url"))
        server.shutdown()
    }

    @Test
    fun myLinksRouteTenantAndRelativeUrlsToTheWebViewAndOthersOutside() {
        val server = TestTenant.start(signedInAs = "alice")
        val activity = Robolectric.buildActivity(AppLinksActivity::class.java).setup().get()
        val list = listIn(activity)
        TestTenant.idleUntil { list.adapter?.itemCount == 2 }

        // A link on the tenant host opens the in-app web view with its URL and title. An outside
        // link becomes a view intent with the link as its data.
        list.row("Handbook").performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(host() + "/page/5", web.getStringExtra("extra.url"))
        assertEquals("Handbook", web.getStringExtra("extra.title"))
        list.row("Expenses").performClick()
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://expenses.example.org/", outside.dataString)
        // A SectionTypeWebView built directly from a URL must navigate the same way.
        SectionTypeWebView(host() + "/page/9").navigate(activity)
        assertEquals(host() + "/page/9", shadowOf(activity).nextStartedActivity.getStringExtra("extra.url"))

        // The web view screen is built from the recorded intent. Its action bar must show the
        // title, and the page must load the URL.
        val webView = Robolectric.buildActivity(WebViewActivity::class.java, web).setup().get()
        assertEquals("Handbook", webView.supportActionBar!!.title)
        val page = webView.findViewById<LinearLayout>(R.id.root_container).getChildAt(0) as WebView
        assertEquals(host() + "/page/5", shadowOf(page).lastLoadedUrl)
        server.shutdown()
    }
}
