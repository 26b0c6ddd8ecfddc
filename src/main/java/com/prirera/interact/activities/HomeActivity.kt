/*
 * Runs the home screen: a toolbar, a staggered grid of widgets, a start drawer opened from the
 * navigation icon and an end drawer holding the "more" panel. onCreate wires the views, registers
 * the screen on the shared Otto bus and starts the first load. Bus events close both drawers or
 * trigger a reload, and onDestroy unregisters from the bus. loadWidgets fetches broadcasts and
 * then widgets. It hands the widget list to the adapter on the UI thread, so each reload replaces
 * the whole grid.
 */
package com.prirera.interact.activities

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.events.MenuItemSelectedEvent
import com.prirera.interact.events.MoreItemSelectedEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.home.adapter.WidgetsAdapter
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.more.MorePresenter
import com.prirera.interact.more.MoreViewImpl
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/** The home screen: the homepage's widgets, the top menu in the start drawer, the more panel in the end drawer. */
class HomeActivity : BaseMVPActivity() {

    private lateinit var adapter: WidgetsAdapter

    /**
     * Looked up on every use rather than stored, so it always refers to the current content view.
     */
    private val drawerLayout get() = findViewById<DrawerLayout>(R.id.drawer_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_with_toolbar_and_right_more_tab)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolbarTitleById(toolbar, R.string.home_title)
        toolbar.setNavigationIcon(R.drawable.ic_home_menu)
        toolbar.setNavigationContentDescription(R.string.cd_home_menu)
        toolbar.setNavigationOnClickListener { drawerLayout.openDrawer(Gravity.START) }

        // The presenter and view are linked both ways: the view forwards user actions to the
        // presenter, and the presenter pushes data into the attached view.
        val morePresenter = MorePresenter(this)
        findViewById<MoreViewImpl>(R.id.menu_more).setPresenter(morePresenter)
        morePresenter.attachView(findViewById<MoreViewImpl>(R.id.menu_more))
        // onDrawerOpened fires for either drawer, so opening the start menu also refreshes the
        // "more" panel.
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) = findViewById<MoreViewImpl>(R.id.menu_more).refresh()
        })

        val recyclerView = RecyclerView(this)
        recyclerView.id = R.id.home_widgets
        // The column count comes from resources, so it can differ by screen size or orientation
        // without code changes.
        recyclerView.layoutManager = StaggeredGridLayoutManager(
                resources.getInteger(R.integer.maxGridColumns), StaggeredGridLayoutManager.VERTICAL)
        adapter = WidgetsAdapter(this)
        recyclerView.adapter = adapter
        findViewById<LinearLayout>(R.id.root_container).addView(recyclerView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Registering makes the @Subscribe methods below receive bus events; it pairs with the
        // unregister in onDestroy so a destroyed screen gets no more events.
        ServiceLocator.instance.resolve(Bus::class.java).register(this)
        loadWidgets()
    }

    /** Loads the broadcasts (the list's banner), then the widgets with their items. */
    private fun loadWidgets() {
        // continueWithTask runs the widget load whether the broadcasts load succeeded or failed,
        // so a broadcast error never blocks the grid.
        ServiceLocator.instance.resolve(IBroadcastsService::class.java).loadBroadcasts().continueWithTask {
            ServiceLocator.instance.resolve(IWidgetService::class.java).loadWidgets()
        }.onSuccess({ task ->
            adapter.setItems(task.result)
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Without this unregister, the bus would keep a reference to a destroyed activity and still
     * deliver events to it.
     */
    override fun onDestroy() {
        super.onDestroy()
        ServiceLocator.instance.resolve(Bus::class.java).unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The "more" item shows a custom action view, and taps on such a view go to its own click
        // listener rather than to onOptionsItemSelected, so the listener opens the end drawer
        // itself.
        menuInflater.inflate(R.menu.appbar, menu)
        (menu.findItem(R.id.menu_action_more).actionView as ImageView).apply {
            setImageResource(R.drawable.blog_more)
            setOnClickListener { drawerLayout.openDrawer(Gravity.END) }
        }
        // The search item is added in code with a fixed id, so onOptionsItemSelected can recognise
        // it.
        menu.add(Menu.NONE, R.id.menu_action_search, Menu.NONE, R.string.search_screen_title).setIcon(R.drawable.ic_tab_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_action_more) {
            drawerLayout.openDrawer(Gravity.END)
            return true
        }
        if (item.itemId == R.id.menu_action_search) {
            startActivity(Intent(this, SearchActivity::class.java))
            return true
        }
        // Any other item, such as the toolbar's up action, gets the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Picking an entry in either drawer closes whichever drawer is open, leaving the chosen screen
     * to open over a clear home view.
     */
    @Subscribe
    fun onMenuItemSelected(event: MenuItemSelectedEvent) {
        drawerLayout.closeDrawers()
    }

    @Subscribe
    fun onMoreItemSelected(event: MoreItemSelectedEvent) {
        drawerLayout.closeDrawers()
    }

    /** A timeline changed elsewhere: the widgets reload with its new posts. */
    @Subscribe
    fun onTimelineRefresh(event: TimelineWidgetRefreshEvent) {
        // Both broadcasts and widgets load again, not only the timeline.
        loadWidgets()
    }
}
