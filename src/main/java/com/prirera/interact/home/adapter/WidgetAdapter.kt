/*
 * Base adapter for one widget's items. Subclasses choose the cell layout per position and may
 * replace the layout manager or the binding. Items come from IWidgetService's WidgetEx by widget
 * id, or directly through updateItems, and every change rebinds the whole list. Header rows come
 * first and shift positions by headerCount. toItemIndex turns an adapter position back into an
 * index into items. The default binding expects Content.Item. Taps on Content.Item and
 * MandatoryItem rows open their url in a web view.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.adapters.BroadcastHeaderAdapter
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Content
import com.prirera.interact.models.MandatoryItem
import com.prirera.interact.models.Widget
import com.prirera.interact.navigation.SectionTypeWebView

/** One widget's items, in its home screen row or an extended screen; with the broadcast banner when asked. */
abstract class WidgetAdapter(val context: Context, private val showBroadcastBanner: Boolean)
    : BroadcastHeaderAdapter<Any>(context) {

    /**
     * Both must hold: the flag given here and the base adapter's own condition.
     */
    override fun hasHeader() = showBroadcastBanner && super.hasHeader()

    /**
     * Public aliases of the base adapter's header checks.
     */
    fun hasHeaders() = hasHeader()

    fun countHeadersFor() = headerCount()

    /**
     * A vertical list by default; sideways subclasses override this.
     */
    open fun createLayoutManager(context: Context): RecyclerView.LayoutManager = LinearLayoutManager(context)

    /** Shows the items loaded for the widget with this id. */
    fun setItems(widgetId: String) {
        // A missing widget, a widget that is not a WidgetEx, or items not yet loaded all leave an
        // empty list.
        val widget = ServiceLocator.instance.resolve(IWidgetService::class.java).findWidgetBy(widgetId) as? WidgetEx
        updateItems(widget?.widgetItems?.value)
    }

    fun updateItems(newItems: List<Any>?) {
        setItems(newItems.orEmpty())
        // Rebinds every row, with no item-level animations.
        notifyDataSetChanged()
    }

    /**
     * List equality compares elements in order, so an equal new list counts as the same; null
     * never does.
     */
    fun isSameItems(other: List<Any>?) = other != null && items == other

    /**
     * Does nothing by default; subclasses can bind widget-level views here.
     */
    open fun onBindWidget(widgetViewHolder: WidgetsAdapter.WidgetViewHolder, widget: Widget, widgetsAdapter: WidgetsAdapter) {
    }

    /** Opens the item's page. */
    open fun onItemClick(position: Int) {
        // position is already an index into items, because the click listener converts it before
        // calling.
        val url = when (val item = items[position]) {
            is Content.Item -> item.url
            is MandatoryItem -> item.url
            else -> null
        }
        // Items of other types do nothing when tapped.
        url?.let { SectionTypeWebView(it).navigate(context) }
    }

    open fun onOptionsClick(source: View, position: Int) {
    }

    /** Hides a title that has no text. */
    fun bindTitle(titleView: TextView?) {
        // Must run after the title text is set, as onBindViewHolder does.
        titleView?.visibility = if (titleView?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Header rows add to the item count.
     */
    override fun getItemCount() = items.size + headerCount()

    /**
     * The layout resource id is used as the view type, so onCreateViewHolder can inflate it
     * directly. headerViewType must never equal a layout id.
     */
    override fun getItemViewType(position: Int) =
        if (isHeaderPosition(position)) headerViewType else getItemLayout(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == headerViewType) {
            return createHeaderViewHolder()
        }
        // viewType is a layout id here, as getItemViewType returns it.
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    /** Binds a content item: title, summary and image. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isHeaderPosition(position)) {
            // Header rows get no item binding here.
            return
        }
        // Subclasses with other item types must override this method, as MandatoryWidgetAdapter
        // does.
        val item = items[toItemIndex(position)] as Content.Item
        val itemHolder = holder as ItemViewHolder
        itemHolder.titleView?.text = item.title
        itemHolder.subtitleView?.text = item.summary
        ImageHelper.loadAssetImage(itemHolder.avatarView, item.imageAssetId, 300, R.drawable.widget_image_placeholder)
        bindTitle(itemHolder.titleView)
    }

    /** An item row's views; each layout has some of them. */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * findViewById returns null for views a layout lacks, which is why every field is
         * nullable.
         */
        val titleView: TextView? = view.findViewById(R.id.widget_item_title)
        val dateView: TextView? = view.findViewById(R.id.widget_item_date)
        val subtitleView: TextView? = view.findViewById(R.id.widget_item_subtitle)
        val avatarView: ImageView? = view.findViewById(R.id.widget_item_image)
        val bodyView: TextView? = view.findViewById(R.id.widget_item_body)
        val timestampView: TextView? = view.findViewById(R.id.widget_item_timestamp)
        val likeButton: TextView? = view.findViewById(R.id.widget_item_like)
        val previewLabel: View? = view.findViewById(R.id.widget_item_preview_label)
        val mediaGrid: RecyclerView? = view.findViewById(R.id.widget_item_media_grid)
        val documentsLayout: LinearLayout? = view.findViewById(R.id.widget_item_documents)
        val moreDocumentsCard: View? = view.findViewById(R.id.widget_item_more_documents)
        val moreDocumentsText: TextView? = view.findViewById(R.id.widget_item_more_documents_text)
        val optionsButton: View? = view.findViewById(R.id.widget_item_options)

        // A row being removed or inserted has no position until the next layout: its taps are ignored.
        init {
            // toItemIndex removes the header offset before the handlers see the position.
            view.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onItemClick(toItemIndex(adapterPosition)) }
            optionsButton?.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onOptionsClick(it, toItemIndex(adapterPosition)) }
        }

        /**
         * Changes only the label; nothing here records the like.
         */
        fun updateLikeState(liked: Boolean) {
            likeButton?.setText(if (liked) R.string.widget_item_liked else R.string.widget_item_like)
        }
    }
}
