/*
 * Runs the runtime permission flow. checkOrRequest asks only for what is missing. The activity's
 * permission callback then passes its grantResults to onRequestPermissionsResult.
 * hasBiometricPermission reads one permission without asking.
 */
package com.prirera.interact.helpers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Runtime permissions: asking for them and reading the answer. */
object PermissionsHelper {

    /** True when every permission is held; otherwise asks for the missing ones under requestCode. */
    fun checkOrRequest(activity: Activity, requestCode: Int, vararg permissions: String): Boolean {
        // Filtering first means the dialog never asks again for a permission already granted.
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return true
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        // False means the answer arrives later, in the activity's callback under requestCode.
        return false
    }

    /** True when the user granted every permission asked for. */
    fun onRequestPermissionsResult(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /** True when the app holds the permission to use biometric authentication. */
    fun hasBiometricPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED
}
