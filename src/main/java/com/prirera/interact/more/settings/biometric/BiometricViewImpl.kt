/*
 * Nothing is laid out until setBiometric inflates the layout into this view and wires the
 * device-credential button to the listener.
 */
package com.prirera.interact.more.settings.biometric

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import com.prirera.interact.R

/** The lock screen's content: a notice and a button to unlock with the device credential instead. */
class BiometricViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setBiometric(listener: BiometricHandler.BiometricListener) {
        inflate(context, R.layout.biometric_view, this)
        // Only the credential request is wired; this view never calls finishAuthentication.
        findViewById<Button>(R.id.biometric_use_device_credential).setOnClickListener { listener.requestDeviceCredential() }
    }
}
