/*
 * Shows the application links in a RecyclerView that fills this layout, one row per link title.
 * showLinks hands each tap to the presenter's openLink, so setPresenter must run first. The grid
 * layout manager is set only by applyConfiguration, which picks the column count from the
 * orientation.
 */
package com.prirera.interact.applinks

import android.content.Context
import android.content.res.Configuration
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.applinks.model.ApplinksRequest
import com.prirera.interact.navigation.TitleListAdapter

/** The list of application links; a tap opens the link. */
class AppLinksViewImpl(context: Context) : LinearLayout(context), AppLinksView {

    private lateinit var presenter: AppLinksPresenter
    private val list = RecyclerView(context)

    init {
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPresenter(presenter: AppLinksPresenter) {
        this.presenter = presenter
    }

    override fun showLinks(links: List<ApplinksRequest.Applink>) {
        // A new adapter is built on each load, and presenter::openLink is bound at this point, so
        // an unset lateinit presenter throws here.
        list.adapter = TitleListAdapter(links, { it.title }, presenter::openLink)
    }

    /** Two columns in landscape, one in portrait. */
    fun applyConfiguration(config: Configuration) {
        list.layoutManager = GridLayoutManager(context, if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1)
    }
}
