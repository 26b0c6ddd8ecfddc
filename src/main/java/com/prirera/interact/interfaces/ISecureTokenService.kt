/*
 * Plain string get and set by key; values are nullable both when read and when written.
 */
package com.prirera.interact.interfaces

/**
 * Private key-value store for the signed-in user's secrets: the tokens and "localUsername".
 */
interface ISecureTokenService {
    fun get(key: String): String?
    fun set(key: String, value: String?)
}
