/*
 * Tests ComposerPostTextActivity against the TenantServer, signed in as one user. composer builds
 * the activity from an intent whose UI_state extra chooses its mode. The tests cover a post with a
 * picked mention and the bus events it sends, the title and discard prompt in each mode, and
 * attachments from the camera, gallery and document pickers. They also cover a comment sent from
 * an expanded timeline post. TimelineRoutes holds the server's posts and files, and the tests read
 * them back from there.
 */
package com.prirera.interact.composer

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestTenant
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.events.PostPreviewEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.multipleMediaPicker.Gallery
import com.prirera.interact.stubs.TimelineRoutes
import com.prirera.interact.views.MentionsEditText
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ComposerTest {

    /**
     * JUnit builds a new instance for each test, so this starts a new server every time and
     * tearDown shuts it down.
     */
    private val server = TestTenant.start(signedInAs = "alice")

    @After
    fun tearDown() = server.shutdown()

    /**
     * With no state the composer is in its plain post mode, titled "Add post".
     */
    private fun intent(state: String? = null) =
        Intent(ApplicationProvider.getApplicationContext(), ComposerPostTextActivity::class.java).putExtra("UI_state", state)

    private fun composer(intent: Intent = intent()) = Robolectric.buildActivity(ComposerPostTextActivity::class.java, intent).setup().get()

    private fun Activity.text() = findViewById<MentionsEditText>(R.id.post_timeline_text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun composerSendsAPostWithAMentionThatShowsUpOnTheServer() {
        val events = mutableListOf<Any>()
        // Records what the composer posts on the bus: the preview body first, then the refresh
        // sender.
        ServiceLocator.instance.resolve(Bus::class.java).register(object {
            @Subscribe fun preview(e: PostPreviewEvent) { events.add(e.body) }
            @Subscribe fun refresh(e: TimelineWidgetRefreshEvent) { events.add(e.sender) }
        })
        val activity = composer()
        "Thanks @Bo".forEach { activity.text().append(it.toString()) }
        // The drop-down appears once the mention search for "Bo" has been answered.
        TestTenant.idleUntil { activity.text().isPopupShowing }
        // Commits drop-down entry 0, which replaces "Bo" with the chosen name followed by a space.
        activity.text().onCommitCompletion(CompletionInfo(0, 0, null))
        activity.click(R.id.composer_send)
        TestTenant.idleUntil { events.size == 2 }
        val post = TimelineRoutes.posts.last()
        // The mention was sent as markup, with the tokenizer's trailing space, and the author is
        // the signed-in user, id 1.
        assertEquals("Thanks @[Bob Baker](2) " to 1, post.body to post.authorId)
        // The body in the preview event is the same text the server stored.
        assertEquals(listOf<Any>(post.body, TimelineWidgetRefreshEvent.Sender.RefreshAll), events)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun stateComesFromTheIntentAndBackAsksBeforeDiscarding() {
        val empty = composer()
        assertEquals("Add post", empty.findViewById<Toolbar>(R.id.toolbar).title.toString())
        // An empty composer closes on back without a prompt.
        empty.onBackPressed()
        assertTrue(empty.isFinishing)

        val comment = composer(intent("TimelineComment"))
        assertEquals("Reply", comment.findViewById<Toolbar>(R.id.toolbar).title.toString())
        comment.text().setText("Half a thought")
        // A composer with text asks before discarding, so the activity is not yet finishing when
        // the dialog shows.
        com.prirera.interact.login.LoginFlow.upButton(comment).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(false to comment.getString(R.string.dialog_add_comment_on_back),
            comment.isFinishing to dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the dialog discards the text and closes the composer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestTenant.idleUntil { comment.isFinishing }
    }

    @Test
    fun codes100To103AddAttachmentsThatGoWithThePost() {
        val activity = composer()
        val shadow = shadowOf(activity)
        // Granted up front so the pickers start without a permission prompt.
        shadowOf(activity.application).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        // Each tap must start an activity for result with the expected request code; the started
        // intent is returned so receiveResult can answer it.
        fun started(id: Int, code: Int) = activity.click(id).let { shadow.nextStartedActivityForResult }
            .also { assertEquals(code, it.requestCode) }.intent
        val picked = File(activity.cacheDir, "beach.png").apply { writeText("png") }
        // The camera result carries no data, yet it still adds a jpg attachment.
        shadow.receiveResult(started(R.id.composer_camera, 100), Activity.RESULT_OK, null)
        // The cancelled video pick adds nothing, which is why four pickers give three attachments.
        shadow.receiveResult(started(R.id.composer_video, 103), Activity.RESULT_CANCELED, null)
        // The gallery returns its picked paths in Gallery.selectedPathsExtra.
        shadow.receiveResult(started(R.id.composer_image, 102), Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Gallery.selectedPathsExtra, arrayListOf(picked.path)))
        val document = File(activity.cacheDir, "minutes.pdf").apply { writeText("pdf") }
        // The document picker returns a file uri as the intent's data.
        shadow.receiveResult(started(R.id.composer_document, 101), Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))

        activity.click(R.id.composer_send)
        // The server starts with three posts, so a fourth means this one has arrived.
        TestTenant.idleUntil { TimelineRoutes.posts.size == 4 }
        // Attachments keep the order they were added in: camera, gallery, document.
        assertEquals(listOf("jpg", "png", "pdf"), TimelineRoutes.posts.last().attachments.map { it["extension"] })
        // The server received the document under its file name, with the text written above as its
        // content.
        assertEquals("pdf", TimelineRoutes.files["minutes.pdf"])
    }

    @Test
    fun expandedPostShowsItsDocumentsAndTheCommentsSentFromItsReply() {
        // The post is found by its body text among the server's posts.
        val post = TimelineRoutes.posts.first { it.body.startsWith("The papers") }
        // The screen takes the post as JSON in the POST_ITEM extra, built the way the server sends
        // it.
        val intent = Intent(ApplicationProvider.getApplicationContext(), TimelinePostExpandedActivity::class.java)
            .putExtra("POST_ITEM", AssetsHelper.toJson(TimelineRoutes.json(post, 1)))
        val controller = Robolectric.buildActivity(TimelinePostExpandedActivity::class.java, intent).setup()
        val activity = controller.get()
        // Each of the post's documents becomes one row in post_documents.
        assertEquals(4, activity.findViewById<LinearLayout>(R.id.post_documents).childCount)

        activity.click(R.id.post_reply)
        // The reply button starts the composer, and building it from that intent sends the comment
        // to this post.
        val composer = composer(shadowOf(activity).nextStartedActivity)
        composer.text().setText("Read them all")
        composer.click(R.id.composer_send)
        TestTenant.idleUntil { composer.isFinishing }
        // Resuming makes the screen load the post's comments again, now including the one just
        // sent.
        controller.pause().resume()
        val comments = activity.findViewById<LinearLayout>(R.id.post_comments)
        TestTenant.idleUntil { comments.childCount == 1 }
        assertEquals("Read them all", comments.getChildAt(0).findViewById<TextView>(R.id.comment_body).text.toString())
    }
}
