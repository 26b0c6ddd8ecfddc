/*
 * Chooses the first real screen once tenant information has loaded. If that load fails, it shows a
 * toast and stays open. Otherwise it routes by sign-in state and closes itself.
 */
package com.prirera.interact.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import bolts.Continuation
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.TenantInfo
import com.prirera.interact.more.settings.biometric.BiometricHelper

/**
 * The launcher: loads the tenant info, then opens the login options when no one is signed in, else
 * the home screen, with the biometric lock on top of it when that setting is on.
 */
class LauncherActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // continueWith runs for success and failure alike, on the UI thread, so the toast and the
        // starting of activities are done on the main thread.
        ServiceLocator.instance.resolve(ITenantInformationService::class.java).loadTenantInfo().continueWith(Continuation<TenantInfo, Unit> { task ->
            if (task.isFaulted) {
                // Returning before finish leaves the launcher open after a failed load, with no
                // next screen started.
                Toast.makeText(this, R.string.network_error_message, Toast.LENGTH_LONG).show()
                return@Continuation
            }
            val loggedIn = ServiceLocator.instance.resolve(IAuthenticationService::class.java).isLoggedIn()
            val next = Intent(this, if (loggedIn) HomeActivity::class.java else LoginOptionsActivity::class.java)
            if (BiometricHelper.isBiometricEnabled()) {
                // The last intent in the array ends up on top, so the biometric screen shows first
                // and the chosen screen sits beneath it; an example stack is launcher (finishing),
                // home, biometric.
                startActivities(arrayOf(next, Intent(this, BiometricActivity::class.java)))
            } else {
                startActivity(next)
            }
            // Finishing removes the launcher from the back stack, so pressing back on the next
            // screen doesn't return here.
            finish()
        }, Task.UI_THREAD_EXECUTOR)
    }
}
