/*
 * A LinearLayout holding one RecyclerView that shows favourites by title. setPresenter must run
 * before showFavourites, because each adapter's tap and remove callbacks are bound to the
 * presenter. applyConfiguration supplies the layout manager, and the RecyclerView lays out no rows
 * until it has one.
 */
package com.prirera.interact.favourites.viewimpls

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.favourites.presenter.FavouritesPresenter
import com.prirera.interact.favourites.presenter.FavouritesView
import com.prirera.interact.models.favourites.Favourite
import com.prirera.interact.navigation.TitleListAdapter

/** The favourites list: a tap opens a favourite, its remove button removes it. */
class FavouritesViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), FavouritesView {

    /**
     * lateinit: showFavourites throws if it runs before setPresenter.
     */
    private lateinit var presenter: FavouritesPresenter
    private val list = RecyclerView(context)

    init {
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPresenter(presenter: FavouritesPresenter) {
        this.presenter = presenter
    }

    override fun showFavourites(favourites: List<Favourite>) {
        // Each new list gets a new adapter; the method references bind to the presenter held at
        // this moment.
        list.adapter = TitleListAdapter(favourites, { it.title }, presenter::openFavourite, presenter::removeFavourite)
    }

    /** Two columns in landscape, one in portrait. */
    fun applyConfiguration(config: Configuration) {
        // Replacing the layout manager lays the current rows out again with the new column count.
        list.layoutManager = GridLayoutManager(context, if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1)
    }
}
