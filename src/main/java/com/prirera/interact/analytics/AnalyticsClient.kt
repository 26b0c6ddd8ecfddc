/*
 * Turns app events such as logins, tab switches, searches, menu taps and profile or webview
 * actions into typed analytic objects, and sends each one through a single logger built once in
 * the constructor. Tab selection and favourites also record a page hit through PageHitAnalytics
 * before the event itself. Throwables go to Crashlytics, whose instance is fetched lazily the
 * first time one is recorded. The logger's own system messages come back through an inner handler,
 * so library exceptions reach the same Crashlytics path.
 */
package com.prirera.interact.analytics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.prirera.analytics.AnalyticsBuilder
import com.prirera.analytics.enums.RefType
import com.prirera.analytics.events.BiometricDisabledAnalytic
import com.prirera.analytics.events.BiometricEnabledAnalytic
import com.prirera.analytics.events.ChangeProfilePictureAnalytic
import com.prirera.analytics.events.ContentAreaAnalytic
import com.prirera.analytics.events.HomepageLoadedAnalytic
import com.prirera.analytics.events.LoginAnalytic
import com.prirera.analytics.events.MenuItemAnalytic
import com.prirera.analytics.events.SaveProfilePictureAnalytic
import com.prirera.analytics.events.SearchAnalytic
import com.prirera.analytics.events.SearchPeopleAnalytic
import com.prirera.analytics.events.TabHomeAnalytic
import com.prirera.analytics.events.TabNotificationsAnalytic
import com.prirera.analytics.events.TabPeopleAnalytic
import com.prirera.analytics.events.TabSearchAnalytic
import com.prirera.analytics.events.TabTimelineAnalytic
import com.prirera.analytics.events.TimelineCommentAnalytic
import com.prirera.analytics.events.TimelinePostAnalytic
import com.prirera.analytics.events.ViewMyFavouritesAnalytic
import com.prirera.analytics.events.ViewMyProfileAnalytic
import com.prirera.analytics.events.ViewProfileAnalytic
import com.prirera.analytics.events.WebviewOpenAnalytic
import com.prirera.analytics.events.WebviewReturnAnalytic
import com.prirera.analytics.fields.AdditionalField
import com.prirera.analytics.fields.RefIdField
import com.prirera.analytics.fields.RefTypeField
import com.prirera.analytics.interfaces.IAnalyticsLogger
import com.prirera.analytics.interfaces.IAnalyticsSystemLogger
import com.prirera.interact.enums.LoginMode
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.topMenu.IMenuItem
import com.prirera.interact.topMenu.SideMenuItem
import com.prirera.interact.topMenu.SideMenuItemType
import com.prirera.interact.topMenu.TopMenuSection

class AnalyticsClient : IAnalyticsService {
    private val analyticsLogger: IAnalyticsLogger

    /**
     * Declared above the init block, so this delegate already exists when the builder runs. Any
     * exception the handler reports during build can then reach Crashlytics, which calls
     * getInstance on first access.
     */
    private val crashlyticsLazy = lazy(crashlyticsInitializer)
    private val crashlytics: FirebaseCrashlytics
        get() = crashlyticsLazy.value

    init {
        // AnalyticsLogHandler is an inner class bound to this instance, so its exception callbacks
        // route into this client's recordThrowable.
        analyticsLogger = AnalyticsBuilder()
            .setFieldEncoder(FieldEncoder())
            .setNetworkConfig(NetworkConfig())
            .setSessionStateController(SessionStateController())
            .setUserStateController(UserStateController())
            .setSystemLogger(AnalyticsLogHandler())
            .build()
    }

    override fun logLogin(mode: LoginMode) {
        // Used as an expression, so every app LoginMode needs a branch here, and a new mode cannot
        // be added without mapping it to the library enum.
        val analyticsLoginMode = when (mode) {
            LoginMode.local -> com.prirera.analytics.enums.LoginMode.Local
            LoginMode.saml -> com.prirera.analytics.enums.LoginMode.Saml
            LoginMode.magicLinkEmail -> com.prirera.analytics.enums.LoginMode.MagicLinkEmail
            LoginMode.magicLinkSms -> com.prirera.analytics.enums.LoginMode.MagicLinkSms
        }
        val analytic = LoginAnalytic(analyticsLoginMode)
        analyticsLogger.log(analytic)
    }

    override fun logTabSelected(tabIndex: Int, userId: String) {
        // Page hit name per tab index; unknown indexes fall back to "Home"
        var tabName = "Home"
        // The page hit is sent for any index, so an unrecognised index such as 7 records "Home"
        // here.
        when {
            tabIndex == 0 -> tabName = "Home"
            tabIndex == 1 -> tabName = "Timeline"
            tabIndex == 2 -> tabName = "People Directory"
            tabIndex == 3 -> tabName = "Notifications"
            tabIndex == 4 -> tabName = "Search"
        }
        PageHitAnalytics.logPageHit(userId, tabName)

        // The event set covers only indexes 0 to 4. For 7 the else branch returns from the whole
        // method, so only the page hit from above is sent.
        val analytic = when(tabIndex){
            0 -> TabHomeAnalytic()
            1 -> TabTimelineAnalytic()
            2 -> TabPeopleAnalytic()
            3 -> TabNotificationsAnalytic()
            4 -> TabSearchAnalytic()
            else -> return
        }
        analyticsLogger.log(analytic)
    }

    /**
     * The page hit is sent first, then the favourites event.
     */
    override fun logViewFavourites(userId: String) {
        PageHitAnalytics.logPageHit(userId, "Favourites")
        val analytic = ViewMyFavouritesAnalytic()
        analyticsLogger.log(analytic)

    }

    override fun logTimelinePost() {
        val analytic = TimelinePostAnalytic()
        analyticsLogger.log(analytic)
    }

    override fun logBiometricToggle(enabled: Boolean) {
        val analytic = when(enabled){
            true -> BiometricEnabledAnalytic()
            else -> BiometricDisabledAnalytic()
        }
        analyticsLogger.log(analytic)
    }

    /**
     * The profile id and the Person ref type together tell the receiver which kind of entity the
     * id refers to.
     */
    override fun logViewProfile(profileId: String){
        val analytic = ViewProfileAnalytic()
        analytic.fields.add(RefIdField(profileId))
        analytic.fields.add(RefTypeField(RefType.Person))
        analyticsLogger.log(analytic)
    }

    override fun logViewMyProfile() {
        val analytic = ViewMyProfileAnalytic()
        analyticsLogger.log(analytic)
    }

    override fun logWebviewOpen(url: String) {
        val analytic = WebviewOpenAnalytic()
        // The URL travels as free text in an additional field rather than as a reference.
        analytic.fields.add(AdditionalField(url))
        analyticsLogger.log(analytic)
    }

    override fun logSearch(query: String) {
        // An empty or whitespace-only query such as "  " returns before anything is built, so
        // nothing is logged.
        if (query.isBlank()) {
            return
        }
        val analytic = SearchAnalytic()
        analytic.fields.add(AdditionalField(query))
        analyticsLogger.log(analytic)
    }
    override fun logSearchPeople(query: String) {
        // Same blank-query rule as logSearch, applied to the people search event.
        if (query.isBlank()) {
            return
        }
        val analytic = SearchPeopleAnalytic()
        analytic.fields.add(AdditionalField(query))
        analyticsLogger.log(analytic)

    }

    override fun logHomepageLoaded(id: String) {
        // Unlike the other events, the id is passed to the constructor instead of being added as
        // fields.
        val analytic = HomepageLoadedAnalytic(id)
        analyticsLogger.log(analytic)
    }

    override fun logContentArea(sectionId: String) {
        val analytic = ContentAreaAnalytic()
        analytic.fields.add(RefIdField(sectionId))
        analytic.fields.add(RefTypeField(RefType.Section))
        analyticsLogger.log(analytic)
    }

    /**
     * Content-area top sections and category side items are logged as section references by id.
     * Other sections and side items send their title as free text, and a null top-section title
     * becomes "". Any other IMenuItem is still logged, but with no fields.
     */
    override fun logMenuItem(menuItem: IMenuItem) {
        val analytic = MenuItemAnalytic()

        if (menuItem is TopMenuSection) {
            if (menuItem.menuType == TopMenuSection.MenuType.ContentArea) {
                analytic.fields.add(RefIdField(menuItem.id.toString()))
                analytic.fields.add(RefTypeField(RefType.Section))
            } else {
                analytic.fields.add(AdditionalField(menuItem.title ?: ""))
            }
        } else if (menuItem is SideMenuItem) {
            if (SideMenuItemType.Category == menuItem.type) {
                analytic.fields.add(RefIdField(menuItem.id.toString()))
                analytic.fields.add(RefTypeField(RefType.Section))
            } else {
                analytic.fields.add(AdditionalField(menuItem.title))
            }
        }
        analyticsLogger.log(analytic)
    }

    override fun logChangeProfilePicture(){
        val analytic = ChangeProfilePictureAnalytic()
        analyticsLogger.log(analytic)
    }

    override fun logSaveProfilePicture() {
        val analytic = SaveProfilePictureAnalytic()
        analyticsLogger.log(analytic)
    }

    override fun logTimelineComment(postId: String) {
        val analytic = TimelineCommentAnalytic()
        analytic.fields.add(RefIdField(postId))
        // The post id is tagged with the TimelineId ref type, not Person or Section.
        analytic.fields.add(RefTypeField(RefType.TimelineId))
        analyticsLogger.log(analytic)
    }

    override fun logWebviewReturn() {
        val analytic = WebviewReturnAnalytic()
        analyticsLogger.log(analytic)
    }

    /**
     * Reading crashlytics here triggers the lazy getInstance call on the first use.
     */
    override fun recordThrowable(throwable: Throwable) = crashlytics.recordException(throwable)

    /**
     * Inner, not nested, so it can call the outer client's recordThrowable.
     */
    private inner class AnalyticsLogHandler : IAnalyticsSystemLogger {
        // Plain messages from the analytics library are dropped.
        override fun logMessage(message: String) {
        }

        override fun logException(exception: Exception) = recordThrowable(exception)
        // The message appears only in the local warning log. Crashlytics receives just the
        // exception.
        override fun logError(message: String, exception: Exception) {
            Log.w(ANALYTICS_TAG, message, exception)
            recordThrowable(exception)

        }

    }

    companion object {

        private const val ANALYTICS_TAG = "Analytics"

        /**
         * Kept as a function value so that lazy can defer FirebaseCrashlytics.getInstance until
         * first access.
         */
        private val crashlyticsInitializer: () -> FirebaseCrashlytics = {
            FirebaseCrashlytics.getInstance()
        }

    }

}
