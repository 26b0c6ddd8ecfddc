/*
 * Singleton over the app's preferences. The enabled flag is read fresh on every call, is false
 * when it was never set, and each change is logged to analytics. deviceCredentialRequested lives
 * only in memory, so it is false again when the process restarts.
 */
package com.prirera.interact.more.settings.biometric

import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.ISharedPreferencesService

/** The biometric lock setting, kept in the app's shared preferences, and the lock's state. */
object BiometricHelper {
    private const val BIOMETRIC_ENABLED_KEY = "biometric_enabled"

    /** True while the lock waits for the device credential confirmation it started. */
    var deviceCredentialRequested = false
        private set

    /**
     * The property's setter is private, so this method is the public way to change the flag.
     */
    fun setDeviceCredentialRequested(requested: Boolean) {
        deviceCredentialRequested = requested
    }

    fun isBiometricEnabled() = preferences().getBoolean(BIOMETRIC_ENABLED_KEY, false)

    fun setBiometricEnabled(enabled: Boolean) {
        // The setting is saved before the analytics call.
        preferences().putBoolean(BIOMETRIC_ENABLED_KEY, enabled)
        ServiceLocator.instance.resolve(IAnalyticsService::class.java).logBiometricToggle(enabled)
    }

    private fun preferences() = ServiceLocator.instance.resolve(ISharedPreferencesService::class.java)
}
