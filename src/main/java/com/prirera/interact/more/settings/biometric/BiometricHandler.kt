/*
 * Only groups the listener; BiometricViewImpl calls it when the user asks for the device
 * credential.
 */
package com.prirera.interact.more.settings.biometric

/** The biometric lock's callbacks. */
class BiometricHandler {
    interface BiometricListener {
        /** The user is authenticated: the lock closes. */
        fun finishAuthentication()

        /** The user asked to unlock with the device PIN, pattern or password instead. */
        fun requestDeviceCredential()
    }
}
