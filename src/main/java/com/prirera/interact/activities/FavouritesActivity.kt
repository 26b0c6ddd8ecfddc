/*
 * Lists the user's favourites under a toolbar titled from a string resource. initContent adds a
 * FavouritesViewImpl to the root container, links it both ways with a FavouritesPresenter and then
 * starts the load.
 */
package com.prirera.interact.activities

import android.content.res.Configuration
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.favourites.presenter.FavouritesPresenter
import com.prirera.interact.favourites.viewimpls.FavouritesViewImpl

internal class FavouritesActivity : BaseMVPActivity() {

    private lateinit var presenter: FavouritesPresenter
    private lateinit var viewImpl: FavouritesViewImpl

    private fun initContent(){
        
        this.viewImpl = FavouritesViewImpl(this, null)
        val rootContainer: LinearLayout = findViewById(R.id.root_container)
        rootContainer.addView(this.viewImpl)

        this.presenter = FavouritesPresenter(this)
        // The view gets its presenter and the presenter gets its view before loadFavourites runs,
        // so the load starts with both sides linked.
        this.viewImpl.setPresenter(this.presenter)
        this.presenter.attachView(this.viewImpl)
        this.presenter.loadFavourites()

        val configuration = this.applicationContext.resources.configuration
        this.viewImpl.applyConfiguration(configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        viewImpl.applyConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_empty_with_toolbar)

        initContent()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The title is set after initContent, once the layout from setContentView is in place.
        this.setToolbarTitleById(toolbar, R.string.pages_favourites_title)
    }
}
