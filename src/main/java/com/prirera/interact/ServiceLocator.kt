/*
 * Maps each requested interface class to one service object, so callers resolve by type through
 * the single shared instance.
 */
package com.prirera.interact

/**
 * Holds the app's services by the type they are asked for. InteractApplication registers them at start.
 */
class ServiceLocator {

    private val services = HashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    /**
     * The cast can't fail for entries added through register, whose signature forces the service
     * to match its key.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(type: Class<T>): T =
        services[type] as T? ?: throw IllegalStateException("No service registered for ${type.name}")

    companion object {
        @JvmField
        val instance = ServiceLocator()
    }
}
