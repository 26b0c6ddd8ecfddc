/*
 * Starts the app by filling ServiceLocator.instance with one instance of each service, keyed by
 * the interface that screens, adapters and helpers later pass to resolve. The application object
 * registers itself for two of those keys. It hands out the app-wide context, and it wraps the
 * default shared preferences as simple typed getters and setters. Registration happens in
 * onCreate, which runs before any activity is created. So any resolve call made from an activity
 * finds its service, while a lookup for a type not listed here throws.
 */
package com.prirera.interact

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.prirera.interact.analytics.AnalyticsClient
import com.prirera.interact.broadcasts.BroadcastsService
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.helpers.IProfileHelper
import com.prirera.interact.helpers.ProfileHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ILocalLoginProvider
import com.prirera.interact.interfaces.ILoginOptionsProvider
import com.prirera.interact.interfaces.IMagicLinksProvider
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.ITimelineLikesAndCommentsService
import com.prirera.interact.interfaces.IWebRouteService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.services.AuthenticationService
import com.prirera.interact.services.BlogPostLikesAndCommentsService
import com.prirera.interact.services.IBlogPostLikesAndCommentsService
import com.prirera.interact.services.IMenuService
import com.prirera.interact.services.LocalLoginProvider
import com.prirera.interact.services.LoginOptionsProvider
import com.prirera.interact.services.MagicLinksProvider
import com.prirera.interact.services.MenuService
import com.prirera.interact.services.PersonService
import com.prirera.interact.services.SecureTokenService
import com.prirera.interact.services.TenantInformationService
import com.prirera.interact.services.TimelineLikesAndCommentsService
import com.prirera.interact.services.WebRouteService
import com.prirera.interact.services.WidgetService
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

/**
 * The app's start: creates the real services and registers them with ServiceLocator.
 */
class InteractApplication : Application(), IContextService, ISharedPreferencesService {

    /**
     * The application context outlives every activity, so services may keep it without holding a
     * screen.
     */
    override val appContext: Context get() = applicationContext

    /**
     * Fetched again on each access; the framework returns the same default preferences file every
     * time, so reads and writes below all hit one store.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(this)

    override fun getBoolean(key: String, default: Boolean) = preferences.getBoolean(key, default)

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * getBoolean right after sees the new value.
     */
    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun getString(key: String, default: String?): String? = preferences.getString(key, default)

    /**
     * A null value removes the key, so a later getString returns the caller's default;
     * SearchActivity uses this to clear its history.
     */
    override fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    override fun onCreate() {
        super.onCreate()
        // Each key maps to exactly one instance; registering the same interface twice would keep
        // only the second.
        with(ServiceLocator.instance) {
            // The context and preferences go in first, so any service created below that resolves
            // them during construction already finds them.
            register(IContextService::class.java, this@InteractApplication)
            register(ISharedPreferencesService::class.java, this@InteractApplication)
            // An Otto bus that requires register, unregister and post calls on the main thread;
            // HomeActivity registers and unregisters on it from lifecycle methods, which run
            // there.
            register(Bus::class.java, Bus(ThreadEnforcer.MAIN))
            register(IAnalyticsService::class.java, AnalyticsClient())
            register(IPersonService::class.java, PersonService())
            register(ITimelineLikesAndCommentsService::class.java, TimelineLikesAndCommentsService())
            register(ITenantInformationService::class.java, TenantInformationService())
            // These two services are given the application itself rather than resolving it, so
            // they have it from the moment they exist.
            register(ISecureTokenService::class.java, SecureTokenService(this@InteractApplication))
            register(IAuthenticationService::class.java, AuthenticationService())
            register(ILoginOptionsProvider::class.java, LoginOptionsProvider())
            register(ILocalLoginProvider::class.java, LocalLoginProvider())
            register(IMagicLinksProvider::class.java, MagicLinksProvider())
            register(IProfileHelper::class.java, ProfileHelper(this@InteractApplication))
            register(IBlogPostLikesAndCommentsService::class.java, BlogPostLikesAndCommentsService())
            register(IWidgetService::class.java, WidgetService())
            register(IBroadcastsService::class.java, BroadcastsService())
            register(IMenuService::class.java, MenuService())
            register(IWebRouteService::class.java, WebRouteService())
        }
    }
}
