// Stand-in for the maker's analytics library (com.prirera.analytics, not served): builds the logger.
package com.prirera.analytics

import android.util.Log
import com.prirera.analytics.events.Analytic
import com.prirera.analytics.interfaces.*

class AnalyticsBuilder {
    internal lateinit var encoder: IFieldEncoder
    internal lateinit var network: INetworkConfig
    internal lateinit var session: ISessionStateController
    internal lateinit var user: IUserStateController
    internal var systemLogger: IAnalyticsSystemLogger? = null

    fun setFieldEncoder(encoder: IFieldEncoder) = apply { this.encoder = encoder }
    fun setNetworkConfig(config: INetworkConfig) = apply { network = config }
    fun setSessionStateController(controller: ISessionStateController) = apply { session = controller }
    fun setUserStateController(controller: IUserStateController) = apply { user = controller }
    fun setSystemLogger(logger: IAnalyticsSystemLogger) = apply { systemLogger = logger }

    fun build(): IAnalyticsLogger = AnalyticsLogger(this)
}

/** Keeps every event in [events] and logs it with its encoded fields. */
class AnalyticsLogger internal constructor(private val b: AnalyticsBuilder) : IAnalyticsLogger {
    override fun log(analytic: Analytic) {
        synchronized(events) { events.add(analytic) }
        try {
            Log.i("Analytics", "${analytic.name} [${analytic.fields.joinToString("&") { b.encoder.encode(it) }}] " +
                    "user=${b.user.userId} session=${b.session.sessionId} to ${b.network.endpoint}")
        } catch (e: Exception) {
            b.systemLogger?.logError("Could not log ${analytic.name}", e)
        }
    }

    companion object {
        val events = mutableListOf<Analytic>()
    }
}
