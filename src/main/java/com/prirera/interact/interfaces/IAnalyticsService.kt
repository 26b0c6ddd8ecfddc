/*
 * Analytics contract the app resolves through ServiceLocator; FavouritesPresenter, for example,
 * calls logViewFavourites after fetching the current person.
 */
package com.prirera.interact.interfaces

import com.prirera.interact.enums.LoginMode
import com.prirera.interact.topMenu.IMenuItem

/**
 * The app's analytics: each call logs one event. AnalyticsClient is the implementation.
 */
interface IAnalyticsService {
    fun logLogin(mode: LoginMode)
    /**
     * The tab is given by its index and the user id as text.
     */
    fun logTabSelected(tabIndex: Int, userId: String)
    fun logViewFavourites(userId: String)
    fun logTimelinePost()
    fun logBiometricToggle(enabled: Boolean)
    fun logViewProfile(profileId: String)
    fun logViewMyProfile()
    fun logWebviewOpen(url: String)
    fun logSearch(query: String)
    fun logSearchPeople(query: String)
    fun logHomepageLoaded(id: String)
    fun logContentArea(sectionId: String)
    fun logMenuItem(menuItem: IMenuItem)
    fun logChangeProfilePicture()
    fun logSaveProfilePicture()
    fun logTimelineComment(postId: String)
    fun logWebviewReturn()
    /**
     * Reports an error rather than a named user action.
     */
    fun recordThrowable(throwable: Throwable)
}
