/*
 * Hosts the top menu in a pull-to-refresh layout and fills it from the menu service. Each load
 * builds a new MenuAdapter, with a header row in front of the returned sections, and installs it
 * on the recycler, so expansion state from the previous adapter is lost. A swipe clears the
 * service cache and then loads, a login event reloads, and a logout detaches the adapter.
 */
package com.prirera.interact.topMenu

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bolts.Continuation
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.LoginEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.services.IMenuService
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class TopMenuView(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {

    /**
     * Replaced on every load; it stays null until the first load completes.
     */
    var adapter: MenuAdapter? = null

    private val menuService = ServiceLocator.instance.resolve(IMenuService::class.java)
    private val eventBus = ServiceLocator.instance.resolve(Bus::class.java)

    init {
        setBackgroundColor(Color.WHITE)

        setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // The cache is cleared before loading; login reloads skip this step.
                menuService.clearCache()
                loadMenu()
            }
        })

        val inflater = LayoutInflater.from(context)
        // loadMenu, called next, looks up the retry and recycler views inside this inflated
        // layout.
        inflater.inflate(R.layout.view_top_menu, this, true)

        loadMenu()
    }

    // On the bus only while attached, so a discarded view is let go and reloads nothing.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        eventBus.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        eventBus.unregister(this)
    }

    private fun clearMenu() {
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.setAdapter(null)
    }

    private fun loadMenu() {
        val retry = findViewById<TextView>(R.id.retry)
        retry.visibility = View.INVISIBLE

        menuService.getMenu().continueWith(object : Continuation<List<TopMenuSection>, Unit> {
            override fun then(task: Task<List<TopMenuSection>>): Unit {

                val items = ArrayList<IMenuItem>()

                // A failed or cancelled task leaves items empty, so no header is added.
                if (!task.isCancelled && !task.isFaulted) {
                    val header = MenuHeader(context.getString(R.string.menu_header))
                    items.add(header)
                    items.addAll(task.result)
                }

                adapter = MenuAdapter(items)

                val recycler = findViewById<RecyclerView>(R.id.recycler)
                recycler.setAdapter(adapter)

                // A count of zero occurs only after failure or cancellation, because success
                // always adds the header row.
                if (adapter!!.itemCount == 0) {
                    displayRetry()
                }

                // The spinner stops whatever the outcome.
                setRefreshing(false)
            }
        })
    }

    private fun displayRetry() {
        val retry = findViewById<TextView>(R.id.retry)
        retry.visibility = View.VISIBLE
    }

    @Subscribe
    fun onLogIn(loginEvent: LoginEvent) {
        loadMenu()
    }

    @Subscribe
    fun onLogOut(logoutEvent: LogoutEvent) {
        // Only the recycler lets go; the adapter property still holds the old adapter.
        clearMenu()
    }

    fun refreshAdapter() {
        // Resets expansion to its defaults without fetching again; it does nothing before the
        // first load.
        adapter?.refresh()
    }
}
