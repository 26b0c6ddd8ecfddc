/*
 * Loads the user's favourites through GetFavourites, keeps them in a list and passes each new list
 * to the attached view. Removing one calls RemoveFavourite with the id as text. On success it
 * drops that favourite from the local list and does not reload. Opening one navigates to a web
 * view section titled with the favourite. Loading also fetches the current person and logs a
 * favourites view with that person's id.
 */
package com.prirera.interact.favourites.presenter

import android.content.Context
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.models.favourites.Favourite
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.navigation.SectionTypeWebView
import retrofit2.Call

interface FavouritesView : MvpView {
    fun showFavourites(favourites: List<Favourite>)
}

/** Lists the user's favourite pages; opens one in the web view or removes it. */
class FavouritesPresenter(private val context: Context) : BasePresenter<FavouritesView>() {

    /**
     * The list last shown. removeFavourite subtracts from it, so it only matches the screen after
     * loadFavourites has succeeded.
     */
    private var favourites: List<Favourite> = emptyList()

    fun loadFavourites() {
        GetFavourites().get().onSuccess { task ->
            favourites = task.result
            // The view may be detached when the call returns; the list is still kept but nothing
            // is shown.
            getView()?.showFavourites(favourites)
        }
        ServiceLocator.instance.resolve(IPersonService::class.java).fetchCurrentPerson().onSuccess { task ->
            ServiceLocator.instance.resolve(IAnalyticsService::class.java).logViewFavourites(task.result.id.toString())
        }
    }

    fun openFavourite(favourite: Favourite) {
        // A favourite with no url navigates to an empty address.
        SectionTypeWebView(favourite.url ?: "").also { it.title = favourite.title }.navigate(context)
    }

    fun removeFavourite(favourite: Favourite) {
        RemoveFavourite().get(favourite.id.toString()).onSuccess {
            // List minus drops the first element equal to favourite.
            favourites = favourites - favourite
            getView()?.showFavourites(favourites)
        }
    }
}

class GetFavourites : Requestable<List<Favourite>>() {
    override fun getCall(api: INetworkApi, vararg params: String?): Call<List<Favourite>> = api.getFavourites()
}

class RemoveFavourite : Requestable<Boolean>() {
    /**
     * params[0] is the favourite id as text; it is parsed back to Int for the API.
     */
    override fun getCall(api: INetworkApi, vararg params: String?): Call<Boolean> = api.removeFavourite(params[0]!!.toInt())
}
