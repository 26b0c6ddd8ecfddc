package com.prirera.interact

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.prirera.interact.interfaces.IContextService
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
        }
    }
}
