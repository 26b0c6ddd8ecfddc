/*
 * Shows a timeline post's media in a grid. Each cell loads either a local File or a TimelineFile
 * url into its ImageView, and a tap opens TimelinePostExpandedActivity with the post passed as
 * JSON. spanLookup expects a GridLayoutManager with two columns, since its widest cell spans 2.
 */
package com.prirera.interact.timeline

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.timeline.TimelinePreviewItem
import java.io.File

/** A post's photos and videos (TimelineFile, or a preview's local File) in two columns; a tap opens the post. */
class MediaGridAdapter(private val context: Context, private val files: List<Any>, private val item: TimelineItem)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** With an odd count the first cell takes the whole row, so the rest fill rows of two. */
    val spanLookup = object : GridLayoutManager.SpanSizeLookup() {
        // For example, 3 files give spans 2, 1, 1, a full-width cell followed by a row of two,
        // while 4 files give 1, 1, 1, 1.
        override fun getSpanSize(position: Int) = if (position == 0 && files.size % 2 == 1) 2 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.timeline_media_cell, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val image = holder.itemView.findViewById<ImageView>(R.id.media_image)
        // Items of any other type load nothing into the cell.
        when (val file = files[position]) {
            is File -> ImageHelper.loadFile(image, file)
            is TimelineFile -> ImageHelper.loadImageUrl(image, file.url, null, R.drawable.ic_attachment_image)
        }
        // Passing null for preview items makes the cells open nothing.
        holder.itemView.setOnClickListener(if (item is TimelinePreviewItem) null else View.OnClickListener {
            val intent = Intent(context, TimelinePostExpandedActivity::class.java)
            // The post travels as a JSON string under POST_ITEM, not as the object itself.
            intent.putExtra("POST_ITEM", AssetsHelper.toJson(item))
            context.startActivity(intent)
        })
    }

    override fun getItemCount() = files.size
}
