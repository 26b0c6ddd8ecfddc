/*
 * Shows one blog post inside a drawer layout whose right-hand panel holds a more menu driven by
 * its own presenter. onCreate wires the more panel, then the post view and presenter, which loads
 * the post once, and comments reload on every resume. The activity stays registered on the shared
 * event bus for its lifetime and closes both drawers whenever a menu or more item event arrives.
 * Back presses close an open drawer before leaving.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.blogs.BlogPostExpandedPresenter
import com.prirera.interact.blogs.BlogPostExpandedViewImpl
import com.prirera.interact.events.MenuItemSelectedEvent
import com.prirera.interact.events.MoreItemSelectedEvent
import com.prirera.interact.more.MorePresenter
import com.prirera.interact.more.MoreViewImpl
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class BlogPostExpandedActivity : BaseMVPActivity(), IBlogPostExpandedActivity {

    private lateinit var presenter: BlogPostExpandedPresenter
    private lateinit var viewImpl: BlogPostExpandedViewImpl
    /**
     * Set in onCreateOptionsMenu; it stays null until the menu is built, or if the menu has no
     * more item.
     */
    private var moreMenuItem : MenuItem? = null


    private fun setupDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Fires for either drawer side, and refreshes the more panel each time one opens.
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                findViewById<MoreViewImpl>(R.id.menu_more).refresh()
            }
        })
    }

    private fun setupMorePanel() {
        val presenter = MorePresenter(this)
        findViewById<MoreViewImpl>(R.id.menu_more).setPresenter(presenter)
        presenter.attachView(findViewById<MoreViewImpl>(R.id.menu_more))
    }

    private fun bindMoreActionView() {
        // Uses presenter, so it relies on setupContent having run in onCreate, because the
        // lateinit presenter would throw otherwise. A null action view binds nothing.
        val imageView = moreMenuItem?.actionView as ImageView?
        imageView?.let { presenter.setMoreActionView(it) }
    }

    private fun closeDrawers() {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.END)
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
    }

    private fun setupContent() {
        viewImpl = BlogPostExpandedViewImpl(this, null)
        findViewById<LinearLayout>(R.id.root_container).addView(viewImpl)
        presenter = BlogPostExpandedPresenter(this)
        presenter.attachView(viewImpl)
        presenter.loadBlogPost()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_with_toolbar_and_right_more_tab)
        setToolbarTitleById(findViewById<Toolbar>(R.id.toolbar), R.string.blog_post)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        setupMorePanel()
        setupContent()
        setupDrawer()
        // Registered here and unregistered in onDestroy, so the subscribe methods below receive
        // events for the whole lifetime, including while paused.
        ServiceLocator.instance.resolve(Bus::class.java).register(this)

    }

    override fun onResume() {
        super.onResume()
        // Runs on first start and on every return to the foreground, unlike loadBlogPost, which
        // runs once.
        presenter.loadComments()
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceLocator.instance.resolve(Bus::class.java).unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.menu_action_more -> {
                openDrawer(Gravity.END)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun openDrawer(gravity:Int) {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(gravity)
    }

    override fun onBackPressed() {
        // The right drawer is checked first, so if both are open, one press closes only the right
        // one.
        when {
            findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.END) -> findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(
                Gravity.END)
            findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START) -> findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(
                Gravity.START)
            else -> super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.appbar, menu)
        moreMenuItem = menu.findItem(R.id.menu_action_more)
        bindMoreActionView()
        return true
    }

    /**
     * Both subscribers ignore the event's content and just close both drawers.
     */
    @Subscribe
    fun onMenuItemSelected(evt: MenuItemSelectedEvent) {
        closeDrawers()
    }

    @Subscribe
    fun onMoreItemSelected(evt: MoreItemSelectedEvent) {
        closeDrawers()
    }
}
