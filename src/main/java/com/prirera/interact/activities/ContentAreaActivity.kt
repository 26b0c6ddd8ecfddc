/*
 * Shows a content section in a ContentAreaViewImpl driven by a ContentAreaPresenter, with the
 * section id and title read from the launching intent. onCreate builds the view and presenter,
 * links them both ways and registers this activity on the Otto Bus resolved from the
 * ServiceLocator, while onDestroy unregisters it and cleans up the view. Each onResume reloads the
 * section, and onStart and onStop are forwarded to the presenter. A menu action opens a drawer at
 * the end edge, which the back key closes before it leaves the screen.
 */
package com.prirera.interact.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.content.area.ContentAreaPresenter
import com.prirera.interact.content.area.view.ContentAreaViewImpl
import com.squareup.otto.Bus

class ContentAreaActivity : BaseMVPActivity() {

    /**
     * Stays -1 when the intent has no SectionId extra, and that value is then passed to
     * presenter.load on each resume.
     */
    private var sectionId: Int = -1

    lateinit var presenter: ContentAreaPresenter

    lateinit var view: ContentAreaViewImpl

    private var actionMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initialize()

        ServiceLocator
                .instance
                .resolve(Bus::class.java)
                .register(this)
    }

    private fun initialize() {
        sectionId = intent.getIntExtra("SectionId", -1)
        val title = intent.getStringExtra("Title")
                        ?: getString(R.string.content)

        view = ContentAreaViewImpl(this)
        // The view becomes the content view, so the toolbar lookups below find the toolbar inside
        // ContentAreaViewImpl.
        setContentView(view)

        setToolbarTitle(findViewById<Toolbar>(R.id.toolbar), title)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        presenter = ContentAreaPresenter(this)
        // Presenter and view hold references to each other; presenter.onCreate runs only after
        // both links and the title are set.
        presenter.setView(view)
        presenter.title = title

        view.setPresenter(presenter)
        view.setContentsTitle(title)

        presenter.onCreate()

        // The current configuration is pushed to the view once at start, because
        // onConfigurationChanged only reports later changes.
        val config = applicationContext.resources.configuration
        view.onConfigurationChanged(config)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the register call in onCreate, so the Bus keeps no reference to a destroyed
        // activity.
        ServiceLocator.instance.resolve(Bus::class.java).unregister(this)

        view.cleanup()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_content_area, menu)

        // Kept so getActionMenu can hand it out; it stays null until the menu has been created.
        actionMenuItem = menu?.findItem(R.id.action_menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_menu -> {
                view.openDrawer(Gravity.END)
            }
        }

        // Super is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    public override fun onResume() {
        super.onResume()

        presenter.load(sectionId)
    }

    override fun onStart() {
        super.onStart()

        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()

        presenter.onStop()
    }

    fun getActionMenu(): MenuItem? {
        return actionMenuItem
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        view.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // Back first closes an open end drawer and leaves the activity only when the drawer is
        // already closed.
        if(view.isDrawerOpen(Gravity.END))
            view.closeDrawer(Gravity.END)
        else super.onBackPressed()
    }
}
