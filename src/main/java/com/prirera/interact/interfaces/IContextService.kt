/*
 * One read-only Context property for callers that hold no context of their own.
 */
package com.prirera.interact.interfaces

import android.content.Context

/**
 * Hands out the application context to code that has no context of its own.
 */
interface IContextService {
    val appContext: Context
}
