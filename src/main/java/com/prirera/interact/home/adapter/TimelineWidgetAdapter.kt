/*
 * Binds timeline posts into the rows of a home-screen widget list and keeps that list in step with
 * events on an Otto bus. onBindViewHolder fills the shared row views, then either hands local
 * preview items to bindPreviewItem or sets up likes, the media grid, documents and an options
 * button that only the post's author sees. The current person's id is filled both by an
 * asynchronous fetch in init and by a synchronous read on attach. BusListener is registered on
 * attach and unregistered on detach. It removes deleted posts, swaps in changed posts and inserts
 * previews, shifting list indexes by countHeadersFor when hasHeaders is true.
 */
package com.prirera.interact.home.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import bolts.Task
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.events.PostPreviewEvent
import com.prirera.interact.events.TimelineItemChangedEvent
import com.prirera.interact.events.TimelineItemDeletedEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.extensions.hasDocumentAttachments
import com.prirera.interact.extensions.hasMediaAttachments
import com.prirera.interact.extensions.timestampText
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.helpers.TimelineAttachmentsHelper
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ITimelineLikesAndCommentsService
import com.prirera.interact.models.Person
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.Widget
import com.prirera.interact.models.timeline.DeleteTimelinePost
import com.prirera.interact.models.timeline.TimelineHeaderItem
import com.prirera.interact.models.timeline.TimelinePreviewItem
import com.prirera.interact.timeline.MediaGridAdapter
import com.prirera.interact.views.BottomSheetDialogFullHeight
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class TimelineWidgetAdapter(val activity: Activity, showBroadcastBanner: Boolean)
    : WidgetAdapter(activity, showBroadcastBanner) {

    /**
     * Convenience constructor that builds the adapter with the broadcast banner turned off.
     */
    constructor(activity: Activity) : this(activity, false)

    /**
     * Resolved once at construction; BusListener is registered on this bus only while the adapter
     * is attached to a RecyclerView.
     */
    val bus = ServiceLocator.instance.resolve(Bus::class.java)
    private val busListener = BusListener()
    /**
     * While this is null, the options button stays hidden on every bound row.
     */
    private var currentPersonId: Int? = null

    /**
     * A single receiver is shared by the document downloads of every row.
     */
    private val downloadResultReceiver: IDownloadResultReceiver = TimelineAttachmentsHelper.DownloadResultReceiver(activity)

    /**
     * Bolts runs the onSuccess continuation only when the fetch succeeds; it then stores the id
     * and rebinds all rows so options buttons reflect authorship. On failure the id keeps whatever
     * onAttachedToRecyclerView set.
     */
    init {
        ServiceLocator.instance
                .resolve(IPersonService::class.java)
                .fetchCurrentPerson()
                .onSuccess(fun (task: Task<Person>) {
                    currentPersonId = task.result.id
                    notifyDataSetChanged()
                })
    }

    /**
     * Linear scan that returns the index into items of the first post with this id, or -1 when
     * none matches; callers add the header offset themselves to get an adapter position.
     */
    fun indexOfId(id: String): Int {
        for (i in 0 until items.count()) {
            val item = items[i] as TimelineItem

            if (item.id == id) {
                return i
            }
        }

        return -1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as WidgetAdapter.ItemViewHolder
        val item = items[position] as TimelineItem

        holder
                .titleView
                ?.text = item.title

        holder
                .dateView
                ?.text = StringHelper.formatDate(StringHelper.parseDate(item.dateTimeOccurred))

        holder
                .subtitleView
                ?.text = item.subtitle

        ImageHelper
                .loadAssetImage(holder.avatarView, item.avatarAssetId, 5, R.drawable.person_silhouette)

        // The normalized body drives both the shown text and the visibility check, so a body that
        // normalizes to empty hides the view.
        val itemText = StringHelper.normalize(item.body).toString()

        holder
                .bodyView
                ?.text = StringHelper.formatForDisplay(itemText)

        holder.bodyView?.visibility = when (StringHelper.isEmpty(itemText)) {
            true -> View.GONE
            else -> View.VISIBLE
        }

        // Previews share the title, date, avatar and body binding above, then return early,
        // skipping the like, timestamp, attachment and options handling below.
        if (item is TimelinePreviewItem) {
            bindPreviewItem(holder, item)
            return
        }

        // Reset because a recycled row may have last shown a preview with its label visible.
        holder.previewLabel?.visibility = View.GONE

        val timestamp = item.timestampText()

        holder
                .timestampView
                ?.text = timestamp

        holder.timestampView?.visibility = when (StringHelper.isEmpty(timestamp)) {
            true -> View.GONE
            else -> View.VISIBLE
        }

        holder
                .likeButton
                ?.visibility = when (item.likesEnabled) {
            true -> View.VISIBLE
            else -> View.GONE
        }

        // The listener captures this bound item, so toggleLike decides between like and unlike
        // from the isLikedByMe value the row was last bound with.
        holder
                .likeButton
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        toggleLike(item)
                    }
                })

        holder
                .likeButton
                ?.isActivated = item.isLikedByMe

        holder.updateLikeState(item.isLikedByMe)

        // With media the body is capped at 5 lines, without it at 10, so rows with a grid stay
        // shorter.
        when (item.hasMediaAttachments()) {
            true -> {
                holder.mediaGrid!!.visibility = View.VISIBLE
                holder.bodyView?.maxLines = 5

                // Only files FilesHelper classes as photo or video go to the grid; documents are
                // picked out of the full attachment list by TimelineAttachmentsHelper below. For
                // example, two images and a PDF give a two-cell grid plus a document entry.
                val photoVideo = mutableListOf<TimelineFile>()
                item.attachments?.forEach{ v -> if (FilesHelper.isPhotoOrVideo(v.extension)) photoVideo += v }

                // A fresh MediaGridAdapter and GridLayoutManager are built on each bind, so a
                // recycled row never keeps the previous post's media; the span lookup lets the
                // grid adapter decide how many of the 2 columns each cell uses.
                val adapter = MediaGridAdapter(context, photoVideo, item)
                val imagesLayoutManager = GridLayoutManager(context, 2)

                imagesLayoutManager.setSpanSizeLookup(adapter.spanLookup)

                holder.mediaGrid!!.layoutManager = imagesLayoutManager
                holder.mediaGrid!!.adapter = adapter
            }
            else -> {
                holder.mediaGrid!!.visibility = View.GONE
                holder.bodyView?.maxLines = 10
            }
        }

        when (item.hasDocumentAttachments()) {
            true -> {
                holder.documentsLayout!!.visibility = View.VISIBLE

                // The initial number of documents comes from an integer resource; the
                // more-documents card and text handle the rest.
                TimelineAttachmentsHelper.showDocuments(
                        activity,
                        holder.documentsLayout!!,
                        holder.moreDocumentsCard!!,
                        holder.moreDocumentsText!!,
                        item.attachments,
                        activity.resources.getInteger(R.integer.maxDocumentAttachmentsToInitiallyDisplay),
                        downloadResultReceiver)

                holder
                        .moreDocumentsCard
                        ?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent(context, TimelinePostExpandedActivity::class.java)
                                // The row's own item: rows shifted by an insert keep their bound
                                // position, which may index another post by now.
                                intent.putExtra("POST_ITEM", AssetsHelper.toJson(item))
                                // Asks the expanded post screen to open scrolled to the document
                                // attachments.
                                intent.putExtra("SCROLL_TO_DOCUMENT_ATTACHMENTS", true)

                                v?.context?.startActivity(intent)
                            }
                        })
            }
            else -> {
                holder.documentsLayout!!.visibility = View.GONE
                // The more-documents card is hidden too, because a recycled row may have shown it
                // for an earlier post.
                holder.moreDocumentsCard!!.visibility = View.GONE
            }
        }

        bindTitle(holder.titleView)

        if (holder.optionsButton != null) {
            // Shown only when the current person is known and is the author: with currentPersonId
            // 7 and authorId 7 the button is VISIBLE, while a null id or any other author hides
            // it.
            holder.optionsButton!!.visibility = when (currentPersonId == null || currentPersonId != item.authorId) {
                true -> View.GONE
                else -> View.VISIBLE
            }
        }
    }

    /**
     * Previews have no server state, so likes and the timestamp are hidden and the label is shown.
     * The grid and document section start hidden and are shown again only from the preview's local
     * files.
     */
    private fun bindPreviewItem(holder: WidgetAdapter.ItemViewHolder, timelinePreviewItem: TimelinePreviewItem) {
        holder.likeButton?.visibility = View.GONE
        holder.timestampView?.visibility = View.GONE
        holder.previewLabel?.visibility = View.VISIBLE

        holder.mediaGrid!!.visibility = View.GONE
        holder.documentsLayout!!.visibility = View.GONE

        // With no local files, both attachment sections stay hidden and the body line limit is
        // left untouched.
        if (!timelinePreviewItem.localFiles.isEmpty()) {
            try {
                val photosAndVideos = timelinePreviewItem.localFiles.filter { f -> FilesHelper.isPhotoOrVideo(f.extension) }.toList()
                if (!photosAndVideos.isEmpty()) {
                    holder.mediaGrid!!.visibility = View.VISIBLE

                    val adapter = MediaGridAdapter(context, photosAndVideos, timelinePreviewItem)
                    val imagesLayoutManager = GridLayoutManager(context, 2)

                    imagesLayoutManager.setSpanSizeLookup(adapter.spanLookup)

                    holder.mediaGrid!!.layoutManager = imagesLayoutManager
                    holder.mediaGrid!!.adapter = adapter

                    holder.bodyView?.maxLines = 5

                } else {
                    holder.mediaGrid!!.visibility = View.GONE
                    holder.bodyView?.maxLines = 10
                }

                // Documents are every local file that is not photo or video, the complement of the
                // grid filter above.
                val documents = timelinePreviewItem.localFiles.filter { f -> !FilesHelper.isPhotoOrVideo(f.extension) }.toList()
                if (!documents.isEmpty()) {
                    TimelineAttachmentsHelper.showLocalDocuments(
                            activity,
                            holder.documentsLayout!!,
                            holder.moreDocumentsCard!!,
                            holder.moreDocumentsText!!,
                            documents,
                            activity.resources.getInteger(R.integer.maxDocumentAttachmentsToInitiallyDisplay))
                }
            } catch (ex: SecurityException) {
                // The preview is left without attachments when the files can't be read
            }
        }

    }

    /**
     * A tap on a row opens the author's profile, not the post.
     */
    override fun onItemClick(position: Int) {
        val expandedPost = items[position] as TimelineItem

        EventHandler.openProfile(expandedPost.authorId, context)
    }

    override fun onOptionsClick(source: View, position: Int) {
        // Preview rows have no server post to delete, so no options sheet is shown for them.
        if (items[position] is TimelinePreviewItem) {
            return
        }

        val item = items[position] as TimelineItem

        val contextThemeWrapper = ContextThemeWrapper(this.context, R.style.AppTheme)
        // The RecyclerView is passed only so the sheet layout gets its layout params; false keeps
        // it from being attached to the list.
        val dialogView = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.bottom_dialog_post_options, recyclerView, false)
        val dialog = BottomSheetDialogFullHeight(contextThemeWrapper, dialogView)

        dialog.show()

        val deleteButton = dialogView.findViewById<MaterialButton>(R.id.action_delete)

        // Delete first closes the sheet, then asks for confirmation; only the positive button
        // deletes, and the neutral button just closes the dialog.
        deleteButton.setOnClickListener({
            dialog.dismiss()

            MaterialAlertDialogBuilder(this.context)
                    .setTitle(R.string.delete_post_confirmation_title)
                    .setMessage(R.string.delete_post_confirmation_message)
                    .setPositiveButton(R.string.delete_all, { _, _ -> deletePost(item) })
                    .setNeutralButton(R.string.cancel, { _, _ -> /* Do nothing */ })
                    .show()
        })

    }

    /**
     * Every row uses the same cell layout whatever its position.
     */
    override fun getItemLayout(position: Int): Int {
        return R.layout.widget_timeline_cell
    }

    /**
     * Binding the widget only wires the add-post button inside its content view.
     */
    override fun onBindWidget(widgetViewHolder: WidgetsAdapter.WidgetViewHolder, widget: Widget, widgetsAdapter: WidgetsAdapter) {
        setupAddPostButton(widgetViewHolder.contentView)
    }

    private fun deletePost(item: TimelineItem) {
        // The deleted event is posted before the server call, so BusListener removes the row at
        // once.
        bus.post(TimelineItemDeletedEvent(item))

        DeleteTimelinePost()
                .get(item.id.toString())
                .continueWith(fun(task: Task<Boolean>) {
                    bus.post(TimelineWidgetRefreshEvent(TimelineWidgetRefreshEvent.Sender.RefreshAll))
                })
    }

    /**
     * Wires the widget's add-post button to the composer and tints its plus icon with the accent
     * color.
     */
    fun setupAddPostButton(view: View) {
        val addPostButton = view.findViewById<MaterialButton>(R.id.widget_timeline_add_post)

        addPostButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                openComposer()
            }
        })

        // In right-to-left layouts the icon is set as the left drawable and otherwise as the right
        // one, so it sits after the text in reading order.
        when (DeviceHelper.isRightToLeft()) {
            true -> addPostButton!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_button_timeline_black, 0, 0, 0)
            false -> addPostButton!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add_button_timeline_black, 0)
        }

        addPostButton?.compoundDrawableTintList = ContextCompat.getColorStateList(view.context, R.color.colorAccent)
    }

    private fun openComposer() {
        val intent = Intent(this.activity, ComposerPostTextActivity::class.java)

        // The enum name tells the composer to open in timeline-post mode.
        intent.putExtra("UI_state", ComposerPostTextState.TimelinePost.name)
        // FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        activity.startActivity(intent, null)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Change animations are turned off so notifyItemChanged after a like update rebinds the
        // row in place instead of crossfading it.
        recyclerView.itemAnimator.let { ia -> (ia as SimpleItemAnimator).supportsChangeAnimations = false }
        bus.register(busListener)

        // Reads the person already held by the service, which may be null; this overwrites any id
        // set earlier by the fetch in init.
        currentPersonId = ServiceLocator
                .instance
                .resolve(IPersonService::class.java)
                .currentPerson?.id
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Unregistering here pairs with the register in onAttachedToRecyclerView, so a detached
        // adapter no longer receives timeline events.
        bus.unregister(busListener)
    }

    /**
     * Only calls the likes service; the row itself changes when a TimelineItemChangedEvent reaches
     * onLikeChanged.
     */
    private fun toggleLike(item: TimelineItem) {
        val likingService = ServiceLocator
                .instance
                .resolve(ITimelineLikesAndCommentsService::class.java)

        when (item.isLikedByMe) {
            false -> likingService.like(item)
            true -> likingService.unlike(item)
        }
    }

    /**
     * Inner class so the Otto subscriber methods can reach the adapter's items and notify methods;
     * it is the object registered on the bus.
     */
    inner class BusListener() {
        /**
         * Counts a header stored inside items: 1 when the first item is a TimelineHeaderItem, else
         * 0. This differs from the countHeadersFor offset used to turn list indexes into adapter
         * positions.
         */
        private fun countHeaders(): Int
                = if (items.count() > 0 && items[0] is TimelineHeaderItem) 1 else 0

        @Subscribe
        fun onPostDeleted(e: TimelineItemDeletedEvent) {
            val index = indexOfId(e.item.id)

            if (index < 0) {
                return
            }

            val item = items[index] as TimelineItem

            // Beyond the id lookup, the event must also match the stored item before anything is
            // removed.
            if (!e.matches(item)) {
                return
            }

            val indexOffset = when (hasHeaders()) {
                true -> countHeadersFor()
                else -> 0
            }

            // Converts the list index to an adapter position; for example, index 3 with an offset
            // of 1 removes position 4.
            val adjustedIndex = index + indexOffset

            items.removeAt(index)
            notifyItemRemoved(adjustedIndex)

            // Rows after the removed one are rebound on a later pass because their click listeners
            // captured their old position at bind time.
            recyclerView?.post(object : Runnable {
                override fun run() {
                    // After the removal, items.count() - index is the number of rows from the
                    // removed slot to the end: with 10 items and index 3, 9 remain and 6 rows are
                    // rebound starting at the adjusted position.
                    notifyItemRangeChanged(adjustedIndex, items.count() - index)
                }
            })
        }

        @Subscribe
        fun onLikeChanged(e: TimelineItemChangedEvent) {
            val index = indexOfId(e.item.id)

            if (index < 0) {
                return
            }

            val indexOffset = when (hasHeaders()) {
                true -> countHeadersFor()
                else -> 0
            }

            val adjustedIndex = index + indexOffset

            items[index] = e.item

            notifyItemChanged(adjustedIndex)
        }

        @Subscribe
        fun onPreviewPost(e: PostPreviewEvent) {
            val person = ServiceLocator
                    .instance
                    .resolve(IPersonService::class.java)
                    .currentPerson

            val item = TimelinePreviewItem(e.body)
            item.localFiles = e.files
            // With no current person, the unset asset id 0 makes the avatar show the silhouette.
            item.avatarAssetId = person?.assetId ?: 0

            // The preview goes after a header stored in items: at index 1 when items start with a
            // TimelineHeaderItem, otherwise at 0.
            val index = countHeaders()

            val indexOffset = when (hasHeaders()) {
                true -> countHeadersFor()
                else -> 0
            }

            // For example, a stored header with an offset of 1 inserts at list index 1 and
            // notifies adapter position 2.
            val adjustedIndex = index + indexOffset

            items.add(index, item)

            notifyItemInserted(adjustedIndex)
        }
    }
}
