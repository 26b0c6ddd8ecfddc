/*
 * The content area's drawer layout, with the content list in the main area and the side menu list
 * in the end drawer. Both come from one inflated layout and are looked up by id on each access.
 * Tapping a content item opens its url in a web view. The presenter fills both lists, and cleanup
 * drops the presenter and both adapters.
 */
package com.prirera.interact.content.area.view

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.content.area.ContentAreaPresenter
import com.prirera.interact.navigation.SectionTypeWebView
import com.prirera.interact.navigation.TitleListAdapter
import com.prirera.interact.searchEverything.SearchEverythingByFilterAPIResponse
import com.prirera.interact.topMenu.MenuAdapter
import com.prirera.interact.topMenu.SideMenuItem

/** The content area screen: toolbar and the section's content, with its side menu in the end drawer. */
class ContentAreaViewImpl(context: Context) : DrawerLayout(context) {

    private var presenter: ContentAreaPresenter? = null

    /**
     * These getters look up the view on each access, so they work only after the inflation in
     * init.
     */
    private val contents get() = findViewById<RecyclerView>(R.id.contents)
    private val sideMenu get() = findViewById<RecyclerView>(R.id.side_menu)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_content_area, this, true)
        sideMenu.layoutManager = LinearLayoutManager(context)
    }

    fun setPresenter(presenter: ContentAreaPresenter) {
        this.presenter = presenter
    }

    fun setContentsTitle(title: String) {
        findViewById<TextView>(R.id.contents_title).text = title
    }

    fun showContents(items: List<SearchEverythingByFilterAPIResponse.Item>) {
        // Each tap opens the item's url, or an empty string when there is none, titled with the
        // item's title.
        contents.adapter = TitleListAdapter(items, { it.title }, { item ->
            SectionTypeWebView(item.url ?: "").also { it.title = item.title }.navigate(context)
        })
    }

    fun showSideMenu(items: List<SideMenuItem>) {
        sideMenu.adapter = MenuAdapter(items)
    }

    /** Two columns of content in landscape, one in portrait. */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A new GridLayoutManager is built on every change instead of changing the span count.
        contents.layoutManager = GridLayoutManager(context, if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1)
    }

    /**
     * Drops the presenter and both adapters, so the view no longer references them or their items.
     */
    fun cleanup() {
        presenter = null
        contents.adapter = null
        sideMenu.adapter = null
    }
}
