// Stand-in for Firebase Crashlytics (not served): records each exception to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "Recorded exception", throwable)
    }

    companion object {
        const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        /**
         * Needs no FirebaseApp here, unlike Firebase's getInstance, which throws without one.
         */
        @JvmStatic
        fun getInstance() = instance
    }
}
