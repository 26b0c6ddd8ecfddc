/*
 * Typed get/put pairs for booleans and strings; each getter takes a fallback, e.g. BiometricHelper
 * reads its flag with false.
 */
package com.prirera.interact.interfaces

/**
 * The app's settings, kept in its default shared preferences.
 */
interface ISharedPreferencesService {
    fun getBoolean(key: String, default: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun getString(key: String, default: String?): String?
    fun putString(key: String, value: String?)
}
