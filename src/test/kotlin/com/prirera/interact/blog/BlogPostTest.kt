/*
 * Drives the blog post screen against the TenantServer, signed in as one user. postIntent opens
 * the home screen once per test, taps the Featured widget's third item and keeps the intent that
 * tap starts. open builds BlogPostExpandedActivity from that intent and waits until the comment's
 * reply has loaded and the subscription check has been sent. The tests cover reading, subscribing,
 * composing comments and replies, likes on three kinds of rows, and how back and drawers interact.
 * The server keeps its state for the whole test, so a second open shows what the first changed.
 */
package com.prirera.interact.blog

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.BlogPostExpandedActivity
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.FavouritesActivity
import com.prirera.interact.activities.HomeActivity
import com.prirera.interact.events.MenuItemSelectedEvent
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.prirera.interact.stubs.TenantServer
import com.squareup.otto.Bus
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * A 12000dp tall screen lets every list lay out all its rows, so getChildAt reaches them all
 * without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h12000dp")
class BlogPostTest {

    private lateinit var server: TenantServer

    @Before
    fun setUp() {
        // Each test gets a new server, so likes and subscriptions made in one test do not reach
        // the next.
        server = TestTenant.start(signedInAs = "alice")
    }

    @After
    fun tearDown() = server.shutdown()

    /** What a tap on the home screen's Featured item that links to blog 1's post 10 starts. */
    private val postIntent by lazy {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().visible().get()
        val list = home.findViewById<RecyclerView>(R.id.home_widgets)
        // Looks up the Featured row anew on each call, because the home list fills and rebinds as
        // answers arrive; it returns null until the row is laid out.
        val featured = { (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<View>(R.id.widget_vertical_list_with_preview_title) != null }?.findViewById<RecyclerView>(R.id.widget_recyclerview) }
        // Three items must be laid out before the third one can be tapped.
        TestTenant.idleUntil { featured()?.childCount == 3 }
        featured()!!.getChildAt(2).performClick()
        TestTenant.idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        // Takes the started intent off the queue; lazy keeps it, so later opens reuse it without
        // building the home screen again.
        shadowOf(home).nextStartedActivity
    }

    /** Opens the post from the home screen's item and waits for its comment's reply and subscription state. */
    private fun open(): ActivityController<BlogPostExpandedActivity> {
        val screen = Robolectric.buildActivity(BlogPostExpandedActivity::class.java, postIntent).setup()
        // Both conditions must hold: the reply list has its one row, and the server has received
        // the is-subscribed request.
        TestTenant.idleUntil { replies(screen.get()).adapter?.itemCount == 1 && server.received.any { it.endsWith("is-subscribed") } }
        // Called without an activity, so it only moves the clock forward 2 seconds to let delayed
        // work run.
        settle()
        return screen
    }

    /** Lets the drawers' slide run to its end: the test draws no frames, which would step it. */
    private fun settle(activity: BlogPostExpandedActivity? = null) = TestTenant.settle(activity?.findViewById(R.id.drawer_layout))

    private fun comment(activity: BlogPostExpandedActivity) = activity.findViewById<LinearLayout>(R.id.blog_comments).getChildAt(0)

    /**
     * Falls back to an empty RecyclerView, so the wait in open can ask for its adapter before the
     * comment row exists; that adapter is null, so the wait keeps going.
     */
    private fun replies(activity: BlogPostExpandedActivity) = comment(activity)?.findViewById<RecyclerView>(R.id.blog_replies) ?: RecyclerView(activity)

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun isOpen(activity: BlogPostExpandedActivity, gravity: Int) = activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(gravity)

    @Test
    fun showsPostWithCommentsAndRepliesSubscribesAndShowsACommentSentFromTheComposer() {
        val screen = open()
        val activity = screen.get()
        assertEquals("Welcome to the new intranet", activity.findViewById<TextView>(R.id.blog_post_title).text.toString())
        // Trimmed because the post body view may carry surrounding whitespace.
        assertEquals("It is live from today.", text(activity.findViewById(R.id.blog_post), R.id.reply_text).trim())
        assertEquals("Great news", text(comment(activity), R.id.reply_text))
        assertEquals("Thanks!", text(replies(activity).getChildAt(0), R.id.reply_text))

        val subscribe = activity.findViewById<TextView>(R.id.blog_subscribe)
        assertEquals("Subscribe", subscribe.text.toString())
        subscribe.performClick()
        // The new label comes from the server's answer, so the test waits for it instead of
        // checking at once.
        TestTenant.idleUntil { subscribe.text.toString() == "Unsubscribe" }
        // A second screen asks the server again, which shows the subscription was stored there.
        val again = open().get().findViewById<TextView>(R.id.blog_subscribe)
        TestTenant.idleUntil { again.text.toString() == "Unsubscribe" }

        activity.findViewById<View>(R.id.blog_add_comment).performClick()
        // UI_state picks the composer's mode, and the id extra names the post or comment that the
        // new text belongs to.
        val composer = shadowOf(activity).nextStartedActivity
        assertEquals("BlogPostComment", composer.getStringExtra("UI_state"))
        assertEquals(10, composer.getIntExtra(ComposerPostTextActivity.EXTRA_BLOG_POST_ID, 0))
        comment(activity).findViewById<View>(R.id.blog_reply).performClick()
        val replyComposer = shadowOf(activity).nextStartedActivity
        assertEquals("BlogPostReplyToComment", replyComposer.getStringExtra("UI_state"))
        assertEquals(100, replyComposer.getIntExtra(ComposerPostTextActivity.EXTRA_BLOG_COMMENT_ID, 0))

        // Built from the exact intent the post screen started, so the comment goes to post 10.
        val sent = Robolectric.buildActivity(ComposerPostTextActivity::class.java, composer).setup().get()
        sent.findViewById<TextView>(R.id.post_timeline_text).text = "Me too"
        sent.findViewById<View>(R.id.composer_send).performClick()
        TestTenant.idleUntil { sent.isFinishing }
        // Pausing and resuming the post screen makes it load its comments again, now including the
        // one just sent.
        screen.pause().resume()
        TestTenant.idleUntil { activity.findViewById<LinearLayout>(R.id.blog_comments).childCount == 2 }
        // The new comment is child 0, so the list shows the newest comment first.
        assertEquals("Me too", text(comment(activity), R.id.reply_text))
    }

    @Test
    fun likeTogglesTheCountOfThePostACommentAndAReply() {
        val activity = open().get()
        // The post, its comment and the comment's reply each have their own like button and count.
        val rows = listOf(activity.findViewById(R.id.blog_post), comment(activity), replies(activity).getChildAt(0))
        for (row in rows) {
            val like = row.findViewById<View>(R.id.button_like)
            like.performClick()
            // The count changes as soon as the button is clicked, before the server answers.
            assertEquals("1 like", text(row, R.id.likes_count))
            assertTrue(like.isActivated)
        }
        // The screen is reopened only after all three POSTs have arrived, so it shows the stored
        // likes.
        TestTenant.idleUntil { server.received.count { it.startsWith("POST") && it.endsWith("/like") } == 3 }
        val again = open().get()
        val shown = listOf(again.findViewById(R.id.blog_post), comment(again), replies(again).getChildAt(0))
        for (row in shown) {
            assertEquals("1 like", text(row, R.id.likes_count))
            row.findViewById<View>(R.id.button_like).performClick()
            assertEquals("0 likes", text(row, R.id.likes_count))
            assertFalse(row.findViewById<View>(R.id.button_like).isActivated)
        }
        TestTenant.idleUntil { server.received.count { it.startsWith("DELETE") && it.endsWith("/like") } == 3 }
        // A third screen confirms the unlike was stored.
        assertEquals("0 likes", text(open().get().findViewById(R.id.blog_post), R.id.likes_count))
    }

    @Test
    fun moreActionOpensTheMorePanelAndBackClosesOpenDrawersFirst() {
        val activity = open().get()
        // The More action is a custom action view, so the test clicks that view instead of the
        // menu item.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_action_more).actionView!!.performClick()
        settle(activity)
        assertTrue(isOpen(activity, Gravity.END))
        // Back first closes the open end drawer instead of leaving the screen.
        activity.onBackPressed()
        settle(activity)
        assertFalse(isOpen(activity, Gravity.END))

        activity.openDrawer(Gravity.START)
        settle(activity)
        activity.onBackPressed()
        settle(activity)
        // With the start drawer open, back closes it and the activity keeps running.
        assertFalse(isOpen(activity, Gravity.START) || activity.isFinishing)

        activity.openDrawer(Gravity.END)
        settle(activity)
        activity.findViewById<View>(R.id.more_favourites).performClick()
        assertEquals(FavouritesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        settle(activity)
        // Opening Favourites from the panel also closes the panel.
        assertFalse(isOpen(activity, Gravity.END))
        activity.findViewById<View>(R.id.more_biometric).performClick()
        // Tapping the biometric entry stores the setting, which BiometricHelper reads back.
        assertTrue(BiometricHelper.isBiometricEnabled())
        activity.openDrawer(Gravity.START)
        settle(activity)
        // Posting MenuItemSelectedEvent from outside, as openTarget does, closes the start drawer.
        ServiceLocator.instance.resolve(Bus::class.java).post(MenuItemSelectedEvent())
        settle(activity)
        assertFalse(isOpen(activity, Gravity.START))

        activity.onBackPressed()
        // With no drawer open, back leaves the screen.
        assertTrue(activity.isFinishing)
    }
}
