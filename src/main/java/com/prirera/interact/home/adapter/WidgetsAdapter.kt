/*
 * Drives a home screen RecyclerView in which each row is a widget hosting its own nested
 * RecyclerView and adapter, after an optional header from the base adapter. The init block fills a
 * table that maps each pair of layout type and widget type to a row layout, grid span, title and
 * button view ids, and an adapter class. The layout id doubles as the view type, so
 * getItemViewType and onCreateViewHolder translate through that table in both directions. On bind,
 * the nested adapter is created by reflection, given the widget id, and kept current by observing
 * the widget's LiveData with the context as lifecycle owner.
 */
package com.prirera.interact.home.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ExtendedContentActivity
import com.prirera.interact.activities.ExtendedTimelineActivity
import com.prirera.interact.adapters.BroadcastHeaderAdapter
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.enums.WidgetLayoutType
import com.prirera.interact.enums.WidgetType
import com.prirera.interact.extensions.layoutTypeOf
import com.prirera.interact.extensions.widgetTypeOf
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.models.Widget
import com.prirera.interact.services.WidgetService

import java.lang.reflect.Constructor
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class WidgetsAdapter(private val context: Context)
    : BroadcastHeaderAdapter<WidgetEx>(context) {

    private var pendingScroll: Boolean = false
    /**
     * Resolved once at construction, so ServiceLocator must already hold an
     * ISharedPreferencesService when the adapter is built.
     */
    private val preferences: ISharedPreferencesService = ServiceLocator.instance.resolve(ISharedPreferencesService::class.java)
    /**
     * Read with a default of true, so the mandatory reads info box shows until its close button
     * stores false.
     */
    private val mandatoryReadsInfoKey = "show_mandatory_reads_info"
    /**
     * Keyed by buildDetailsKey; a later registration with the same pair replaces the earlier one.
     */
    private val widgetDetailsMap = HashMap<String, WidgetDetails>()

    init {
        context.run {
            // Horizontal widgets use this as their span so they take the full grid width, while
            // list widgets span one column.
            val maxGridColumns = resources.getInteger(R.integer.maxGridColumns)

            // A 0 for the title or button id marks a layout with no such view.
            registerWidget(
                    WidgetLayoutType.list,
                    WidgetType.mobile_content,
                    R.layout.widget_vertical_list_content,
                    ListWidgetAdapter::class.java,
                    1,
                    R.id.widget_vertical_list_title,
                    R.id.widget_vertical_list_more
            )

            registerWidget(
                    WidgetLayoutType.listWithPreview,
                    WidgetType.mobile_content,
                    R.layout.widget_vertical_list_with_preview_content,
                    ListWithPreviewWidgetAdapter::class.java,
                    1,
                    R.id.widget_vertical_list_with_preview_title,
                    R.id.widget_vertical_list_preview_content_more
            )

            registerWidget(
                    WidgetLayoutType.cleanList,
                    WidgetType.mobile_content,
                    R.layout.widget_clean_list_content,
                    CleanListWidgetAdapter::class.java,
                    1,
                    R.id.widget_clean_list_content_title,
                    R.id.widget_clean_list_content_more
            )

            registerWidget(
                    WidgetLayoutType.horizontalScroll,
                    WidgetType.mobile_content,
                    R.layout.widget_horizontal_content,
                    HorizontalWidgetAdapter::class.java,
                    maxGridColumns,
                    R.id.widget_horizontal_content_title,
                    0
            )

            // Shares the horizontalScroll layout type with the content widget above but differs in
            // widget type, so it gets its own key and layout.
            registerWidget(
                    WidgetLayoutType.horizontalScroll,
                    WidgetType.mandatoryreads,
                    R.layout.widget_mandatory_reads,
                    MandatoryWidgetAdapter::class.java,
                    maxGridColumns,
                    0,
                    0
            )

            registerWidget(
                    WidgetLayoutType.list,
                    WidgetType.mobile_timeline,
                    R.layout.widget_timeline,
                    TimelineWidgetAdapter::class.java,
                    1,
                    R.id.widget_timeline_title,
                    R.id.widget_timeline_more
            )
        }
    }

    private fun registerWidget(
            layoutType: WidgetLayoutType,
            widgetType: WidgetType,
            layoutId: Int,
            adapterClass: Class<out Any>,
            span: Int,
            titleResId: Int,
            buttonResId: Int
    ) {
        widgetDetailsMap[buildDetailsKey(layoutType, widgetType)] =
                WidgetDetails(
                        layoutId,
                        span,
                        titleResId,
                        buttonResId,
                        adapterClass
                )
    }

    /**
     * Joins the string forms of both enum values with an underscore; registration and lookup must
     * both go through here to hit the same key.
     */
    private fun buildDetailsKey(layout: WidgetLayoutType, widget: WidgetType): String {
        return "${layout}_$widget"
    }

    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // Takes an item index, not an adapter position, and adds the header count back. With one
        // header, item index 0 reads adapter position 1, the first widget.
        override fun getSpanSize(position: Int) = getDetailsForPosition(position + headerCount()).span
    }

    override fun getItemViewType(position: Int): Int {
        if (isHeaderPosition(position)) {
            return headerViewType
        }
        return getDetailsForPosition(position).layoutId
    }

    private fun getDetailsForPosition(position: Int): WidgetDetails {
        // The header has no registration, so a synthetic entry is built that spans every column
        // and has no adapter class.
        if (isHeaderPosition(position)) {
            val headerColumns = ServiceLocator.instance
                .resolve(IContextService::class.java)
                .appContext
                .resources
                .getInteger(R.integer.maxGridColumns)
            return WidgetDetails(
                    headerViewType,
                    headerColumns,
                    0,
                    0,
                    null
            )
        }

        val item = items[toItemIndex(position)]

        // Types are lowercased with the English locale before enum lookup; a null type fails at
        // the !! and a name with no matching constant makes valueOf throw.
        val widgetType = WidgetType.valueOf(item.type!!.toLowerCase(Locale.ENGLISH))

        val layoutType = layoutTypeOf(item)

        // Throws when the item's layout and widget type pair was never registered in init.
        return widgetDetailsMap[buildDetailsKey(layoutType, widgetType)]!!
    }

    /**
     * Linear scan in which the first match wins, so each layout id must be registered only once.
     */
    private fun findDetailsByLayoutId(layoutId: Int): WidgetDetails {
        for (key in widgetDetailsMap.keys) {
            if (widgetDetailsMap[key]!!.layoutId == layoutId) {
                return widgetDetailsMap[key]!!
            }
        }
        throw Error("Developer Error: WidgetsAdapter.findDetailsByLayoutId not found details")
    }

    override fun getItemLayout(position: Int): Int {
        return getDetailsForPosition(position).layoutId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (hasHeader() && viewType == headerViewType) {
            return createHeaderViewHolder()
        }
        val details = findDetailsByLayoutId(viewType)
        val layout = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return WidgetViewHolder(
                layout,
                details.titleResId,
                details.buttonResId
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isHeaderPosition(position)) {
            val layoutParams = holder.itemView
                    .layoutParams as? StaggeredGridLayoutManager.LayoutParams
            // Makes the header span every column when the outer layout manager is staggered.
            layoutParams?.setFullSpan(true)
            return
        }
        val widgetIndex = toItemIndex(position)
        val widgetViewHolder = holder as WidgetViewHolder

        // Skips rebinding when title, button text and the nested adapter's items already match,
        // leaving the nested list's adapter and layout manager untouched.
        if (widgetViewHolder.isSameContent(items[widgetIndex])) {
            return
        }

        val item = items[widgetIndex]

        widgetViewHolder.titleView?.text = item.title
        widgetViewHolder.countView?.text = item.widgetItems.value?.size.toString()
        widgetViewHolder.buttonView?.text = item.buttonText

        widgetViewHolder.recyclerView?.setHasFixedSize(false)

        with (preferences) {
            // Once the stored flag is false, binding no longer changes the box's visibility.
            if (getBoolean(mandatoryReadsInfoKey, true)) {
                widgetViewHolder.warningBox?.visibility = View.VISIBLE

                widgetViewHolder.closeButton?.setOnClickListener {
                    preferences.putBoolean(mandatoryReadsInfoKey, false)
                    widgetViewHolder.warningBox?.visibility = View.GONE
                }

            }
        }

        // A new nested adapter and layout manager are built on every bind that gets past the
        // content check above.
        val widgetAdapter = createWidgetAdapter(position)
        val layoutManager = widgetAdapter.createLayoutManager(context)
        widgetAdapter.setItems(item.id)

        if (layoutManager is LinearLayoutManager &&
                items.size > 0) {
            layoutManager.initialPrefetchItemCount = items.size + 1
        }

        widgetViewHolder.recyclerView?.layoutManager = layoutManager
        widgetViewHolder.recyclerView?.adapter = widgetAdapter

        widgetViewHolder.buttonView?.setOnClickListener {
            openWidgetActivity(item)
        }

        widgetAdapter.onBindWidget(widgetViewHolder, item, this)

        // Removes every observer this lifecycle owner has on the LiveData before adding the new
        // one, so an older nested adapter stops receiving updates; the cast requires the context
        // to be a LifecycleOwner.
        if (item.widgetItems.hasActiveObservers()) {
            item.widgetItems.removeObservers(context as LifecycleOwner)
        }

        // The widget's own adapter takes its items: the holder may since show another widget.
        item.widgetItems.observe(context as LifecycleOwner, Observer {
            widgetAdapter.updateItems(it)
        })

        // Widgets whose span exceeds one take a full row in a staggered grid; widgetIndex is
        // passed because spanSizeLookup adds the header count itself.
        if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            (holder.itemView
                    .layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.setFullSpan(
                spanSizeLookup.getSpanSize(widgetIndex) > 1)
        }
    }

    // Instantiates the registered adapter class, preferring an Activity constructor over a Context one.
    private fun createWidgetAdapter(position: Int): WidgetAdapter {
        val details = getDetailsForPosition(position)

        val adapterClass = details.adapterClass

        val constructor: Constructor<out Any>? =
                findActivityConstructor(adapterClass) ?: findContextConstructor(adapterClass)

        // With no usable constructor, the error is reported to analytics and a list adapter is
        // shown instead; a header position, whose details have no adapter class, also ends here.
        if (constructor == null) {
            ServiceLocator.instance.resolve(IAnalyticsService::class.java)
                    .recordThrowable(NoSuchMethodException(
                            "No constructor found for widget class $adapterClass"))
            return ListWidgetAdapter(context)
        }

        // The context goes to whichever constructor was found; an Activity constructor needs the
        // context to be an Activity at runtime.
        return constructor.newInstance(context) as WidgetAdapter
    }

    /**
     * getConstructor matches only public constructors whose single parameter is exactly Activity;
     * a null class or no match gives null.
     */
    private fun findActivityConstructor(adapterClass: Class<out Any>?)
            : Constructor<out Any>? {
        try {
            return adapterClass?.getConstructor(Activity::class.java)
        } catch (e: NoSuchMethodException) {
        }
        return null
    }


    private fun findContextConstructor(adapterClass: Class<out Any>?)
            : Constructor<out Any>? {
        try {
            return adapterClass?.getConstructor(Context::class.java)
        } catch (e: NoSuchMethodException) {
        }
        return null
    }

    override fun getItemCount(): Int {
        return items.size + headerCount()
    }

    /**
     * Parses types as getDetailsForPosition does, so an unknown type name throws here too.
     */
    private fun containsMandatoryReads(widgets: List<Widget>) : Boolean {
        for (widget in widgets) {
            if (WidgetType.valueOf(widget.type!!.toLowerCase(Locale.ENGLISH)) == WidgetType.mandatoryreads) return true
        }

        return false
    }

    override fun setItems(newList: List<WidgetEx>) {
        val widgets = ArrayList<WidgetEx>()

        // Keeps only widgets whose LiveData already holds a non-empty list; widgets still loading
        // stay out until setItems is called again.
        for (widget in newList) {
            if (widget.widgetItems.value != null && widget.widgetItems.value!!.size > 0) {
                widgets.add(widget)
            }
        }

        val containsMandatoryReadsAll = containsMandatoryReads(widgets)

        // Compares against the current items, so it must run before super.setItems replaces them:
        // true only when mandatory reads appear in the new list but not the old.
        val mandatoryReadsAdded = containsMandatoryReadsAll && !containsMandatoryReads(this.items)

        val hasBroadcast = ServiceLocator.instance.resolve(IBroadcastsService::class.java).hasBroadcast(true)

        super.setItems(widgets)
        notifyDataSetChanged()

        // Scrolls to the top so newly arrived mandatory reads or a broadcast header are visible.
        if (mandatoryReadsAdded || hasBroadcast || pendingScroll) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Takes an adapter position and subtracts the header count. Mandatory reads rebind the whole
     * row, while other widgets only refresh their nested list, and nothing happens when the row is
     * not laid out.
     */
    fun refreshItemAt(position: Int) {
        val widgetType = widgetTypeOf(items[position - headerCount()].widget)

        if (widgetType == WidgetType.mandatoryreads) {
            notifyItemChanged(position)
            return
        }

        val layoutManager = recyclerView.layoutManager ?: return

        val view = layoutManager.findViewByPosition(position) ?: return

        view.findViewById<RecyclerView>(R.id.widget_recyclerview)?.adapter?.notifyDataSetChanged()
    }

    fun openWidgetActivity(widget: Widget) {
        // Timeline widgets open the timeline screen and all other types open the content screen,
        // both receiving the widget id under the key from WidgetService.
        val targetActivity = if (widgetTypeOf(widget) == WidgetType.mobile_timeline)
            ExtendedTimelineActivity::class.java
        else
            ExtendedContentActivity::class.java

        val activityIntent = Intent(context, targetActivity)
        activityIntent.putExtra(WidgetService.getWidgetIdKey(), widget.id)
        context.startActivity(activityIntent)
    }

    fun getPositionOf(widget: WidgetEx): Int {
        // indexOf gives -1 for a widget not in the list, so the result is then the header count
        // minus one.
        return items.indexOf(widget) + headerCount()
    }

    /**
     * Holds the views onBindViewHolder fills; a lookup yields null when the inflated layout lacks
     * that id, so every field is used with safe calls.
     */
    inner class WidgetViewHolder: RecyclerView.ViewHolder {
        val contentView: View
        var titleView: TextView? = null
            private set
        var countView: TextView? = null
            private set
        var buttonView: TextView? = null
            private set
        var recyclerView: RecyclerView? = null
            private set
        var warningBox: ConstraintLayout? = null
            private set
        var closeButton: ImageButton? = null
            private set

        constructor(view: View,
                                  titleResId: Int,
                                  buttonResId: Int)
                : super(view) {
            this.contentView = view
            titleView = view.findViewById(titleResId)
            countView = view.findViewById(R.id.mandatory_reads_count)
            buttonView = view.findViewById(buttonResId)
            recyclerView = view.findViewById(R.id.widget_recyclerview)
            warningBox = view.findViewById(R.id.mandatoryReadsWarningBox)
            closeButton = view.findViewById(R.id.mandatoryReadsWarningCloseButton)
        }

        /**
         * Compares the shown text with the widget's title and button text, then asks the nested
         * adapter whether it shows the same items; a holder without a WidgetAdapter never matches.
         */
        fun isSameContent(widget: WidgetEx): Boolean {
            if (titleView?.text != widget.title ||
                    buttonView?.text != widget.buttonText) {
                return false
            }

            val adapter = recyclerView?.adapter

            return if (adapter is WidgetAdapter) {
                adapter.isSameItems(widget.widgetItems.value)
            } else false
        }
    }

    /**
     * One registration: layoutId also serves as view type, span is the column count spanSizeLookup
     * returns, and adapterClass is null only for the synthetic header entry.
     */
    private class WidgetDetails(
            val layoutId: Int,
            val span: Int,
            val titleResId: Int,
            val buttonResId: Int,
            val adapterClass: Class<out Any>?
    )
}
