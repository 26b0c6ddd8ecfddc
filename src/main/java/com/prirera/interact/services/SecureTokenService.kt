/*
 * Stores string values by key in the secure_tokens SharedPreferences file.
 */
package com.prirera.interact.services

import android.content.Context
import com.prirera.interact.interfaces.ISecureTokenService

/** Keeps the sign-in secrets in a shared preferences file private to the app. */
class SecureTokenService(context: Context) : ISecureTokenService {

    private val preferences = context.getSharedPreferences("secure_tokens", Context.MODE_PRIVATE)

    override fun get(key: String): String? = preferences.getString(key, null)

    /**
     * apply writes asynchronously; putString with null removes the key, so get returns null
     * afterwards.
     */
    override fun set(key: String, value: String?) = preferences.edit().putString(key, value).apply()
}
