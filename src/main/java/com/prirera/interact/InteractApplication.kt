package com.prirera.interact

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

/**
 * The app's start: creates the real services and registers them with ServiceLocator.
 */
class InteractApplication : Application(), IContextService, ISharedPreferencesService {

    override val appContext: Context get() = applicationContext

    override fun getContext(): Context = applicationContext

    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(this)

    override fun getBoolean(key: String, default: Boolean) = preferences.getBoolean(key, default)

    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun getString(key: String, default: String?): String? = preferences.getString(key, default)

    override fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    override fun onCreate() {
        super.onCreate()
        with(ServiceLocator.instance) {
            register(IContextService::class.java, this@InteractApplication)
            register(ISharedPreferencesService::class.java, this@InteractApplication)
            register(Bus::class.java, Bus(ThreadEnforcer.MAIN))
            // Each area registers its services below.
            register(com.prirera.interact.interfaces.IAnalyticsService::class.java, com.prirera.interact.analytics.AnalyticsClient())
            register(com.prirera.interact.interfaces.IPersonService::class.java, com.prirera.interact.services.PersonService())
            register(com.prirera.interact.interfaces.ITimelineLikesAndCommentsService::class.java, com.prirera.interact.services.TimelineLikesAndCommentsService())
            register(ITenantInformationService::class.java, com.prirera.interact.services.TenantInformationService())
            register(ISecureTokenService::class.java, com.prirera.interact.services.SecureTokenService(this@InteractApplication))
            register(com.prirera.interact.interfaces.IAuthenticationService::class.java, com.prirera.interact.services.AuthenticationService())
            register(com.prirera.interact.interfaces.ILoginOptionsProvider::class.java, com.prirera.interact.services.LoginOptionsProvider())
            register(com.prirera.interact.interfaces.ILocalLoginProvider::class.java, com.prirera.interact.services.LocalLoginProvider())
            register(com.prirera.interact.interfaces.IMagicLinksProvider::class.java, com.prirera.interact.services.MagicLinksProvider())
            register(com.prirera.interact.helpers.IProfileHelper::class.java, com.prirera.interact.helpers.ProfileHelper(this@InteractApplication))
            register(com.prirera.interact.services.IBlogPostLikesAndCommentsService::class.java, com.prirera.interact.services.BlogPostLikesAndCommentsService())
            register(com.prirera.interact.interfaces.IWidgetService::class.java, com.prirera.interact.services.WidgetService())
            register(com.prirera.interact.broadcasts.IBroadcastsService::class.java, com.prirera.interact.broadcasts.BroadcastsService())
            register(com.prirera.interact.services.IMenuService::class.java, com.prirera.interact.services.MenuService())
            register(com.prirera.interact.interfaces.IWebRouteService::class.java, com.prirera.interact.services.WebRouteService())
        }
    }
}
