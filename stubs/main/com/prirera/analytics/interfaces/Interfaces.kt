// Stand-in for the maker's analytics library (com.prirera.analytics, not served): its interfaces.
package com.prirera.analytics.interfaces

import com.prirera.analytics.events.Analytic
import com.prirera.analytics.fields.AnalyticField

interface IAnalyticsLogger {
    fun log(analytic: Analytic)
}

/** Where the library reports its own messages and failures. */
interface IAnalyticsSystemLogger {
    fun logMessage(message: String)
    fun logException(exception: Exception)
    fun logError(message: String, exception: Exception)
}

interface IFieldEncoder {
    fun encode(field: AnalyticField): String
}

interface INetworkConfig {
    val endpoint: String
}

interface ISessionStateController {
    val sessionId: String
}

interface IUserStateController {
    val userId: String?
}
