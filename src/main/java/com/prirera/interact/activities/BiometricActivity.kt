/*
 * Shows a screen that the user leaves only by authenticating. Once the window is attached, it
 * checks for a secure lock screen and the biometric permission, then shows a biometric prompt, and
 * success finishes the activity. Through BiometricHandler.BiometricListener the device credential
 * screen can also be requested, and an OK result from it finishes the activity too. Back presses
 * are swallowed, so the activity closes only on success.
 */
package com.prirera.interact.activities

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricPrompt
import com.prirera.interact.R
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.more.settings.biometric.BiometricHandler
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.prirera.interact.more.settings.biometric.BiometricViewImpl
import java.util.concurrent.Executor

class BiometricActivity : BaseMVPActivity(), BiometricHandler.BiometricListener {

    /**
     * Ties the credential screen's result in onActivityResult to its launch in
     * requestDeviceCredential.
     */
    private val deviceCredentialRequestCode = 241

    private fun attachListener(biometricListener: BiometricHandler.BiometricListener) {
    }

    override fun finishAuthentication() {
        finish()
    }

    private fun addBiometricView(){
        val biometricView = BiometricViewImpl(this, null)
        findViewById<LinearLayout>(R.id.root_container).addView(biometricView)
        biometricView.setBiometric(this)
    }

    /**
     * Does not call super, so the back button neither finishes nor leaves this screen.
     */
    override fun onBackPressed() {
    }

    override fun requestDeviceCredential() {
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Without a secure lock screen there is no credential to confirm, so only a toast is shown
        // and the activity stays open.
        if (keyguardManager.isKeyguardSecure) {
            BiometricHelper.setDeviceCredentialRequested(true)
            val credentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.authentication_required), getString(R.string.login_password))
            startActivityForResult(credentialIntent, deviceCredentialRequestCode)
        } else
            Toast.makeText(this, R.string.no_security_setup, Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed credential check, or a result for any other request code, leaves
        // the activity open.
        if (resultCode == Activity.RESULT_OK && requestCode == deviceCredentialRequestCode)
            finishAuthentication()
    }

    /**
     * With no secure lock screen, this only shows a toast and never opens the biometric prompt.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (!keyguardManager.isKeyguardSecure)
            Toast.makeText(this, resources.getString(R.string.lockscreen_security_enable), Toast.LENGTH_SHORT).show()
        else
            showBiometricDialog()
    }

    private fun showBiometricDialog() {
        // A missing biometric permission shows a toast instead of the prompt, and the activity
        // stays open.
        if (!PermissionsHelper.hasBiometricPermission(this))
            Toast.makeText(this, resources.getString(R.string.biometric_permission), Toast.LENGTH_SHORT).show()
        else {
            // Create the PromptInfo bundle.
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(resources.getString(R.string.authentication_required))
                    .setDescription(resources.getString(R.string.biometric_instructions))
                    .setConfirmationRequired(false)
                    .setNegativeButtonText(resources.getString(R.string.dismiss))
                    .build()
            // Authenticate the user; callbacks run on the calling thread.
            BiometricPrompt(this, Executor { it.run() },
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            super.onAuthenticationError(errorCode, errString)
                            // Only these two codes give feedback. Any other error, including
                            // dismissal through the negative button, ends the prompt silently and
                            // leaves this activity open.
                            when (errorCode) {
                                BiometricPrompt.ERROR_NO_BIOMETRICS -> Toast.makeText(this@BiometricActivity, resources.getString(R.string.no_fingerprint_configured), Toast.LENGTH_SHORT).show()
                                BiometricPrompt.ERROR_HW_UNAVAILABLE -> Toast.makeText(this@BiometricActivity, resources.getString(R.string.device_support_biometric_authentication), Toast.LENGTH_SHORT).show()
                            }
                        }

                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            super.onAuthenticationSucceeded(result)
                            // Calls finish directly, which has the same outcome as
                            // finishAuthentication.
                            finish()
                        }

                        // A failed attempt does not end the prompt: it stays up for another try,
                        // and each failure shows a long toast.
                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()
                            Toast.makeText(this@BiometricActivity, R.string.authentication_failed, Toast.LENGTH_LONG).show()
                        }
                    }).authenticate(promptInfo)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_with_toolbar)
        addBiometricView()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Hides the shared layout's toolbar on this screen.
        toolbar.visibility = View.GONE
        attachListener(this)
    }

}
