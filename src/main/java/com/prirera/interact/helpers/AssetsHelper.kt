/*
 * One shared Gson writes any value as JSON and reads it back as the given class.
 */
package com.prirera.interact.helpers

import com.google.gson.Gson

/** Turns models into JSON to pass them between screens. */
object AssetsHelper {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)
}
