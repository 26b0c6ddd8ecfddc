/*
 * A page-hit analytics event holds three fields: the user id as the reference, the Person
 * reference type and the page name. The companion builds one logger lazily, on the first
 * logPageHit, from this package's encoder, endpoint, session and user controllers. That logger is
 * reused for every later hit.
 */
package com.prirera.interact.analytics

import com.prirera.analytics.AnalyticsBuilder
import com.prirera.analytics.enums.RefType
import com.prirera.analytics.events.Analytic
import com.prirera.analytics.fields.AdditionalField
import com.prirera.analytics.fields.RefIdField
import com.prirera.analytics.fields.RefTypeField

/** A page hit: the user (a Person reference) and the page name. */
class PageHitAnalytics(userId: String, pageName: String) : Analytic() {
    init {
        fields.add(RefIdField(userId))
        fields.add(RefTypeField(RefType.Person))
        fields.add(AdditionalField(pageName))
    }

    companion object {
        /**
         * lazy builds the logger once, with thread-safe initialization by default, so all page
         * hits share one set of controllers.
         */
        private val logger by lazy {
            AnalyticsBuilder()
                .setFieldEncoder(FieldEncoder())
                .setNetworkConfig(NetworkConfig())
                .setSessionStateController(SessionStateController())
                .setUserStateController(UserStateController())
                .build()
        }

        fun logPageHit(userId: String, pageName: String) = logger.log(PageHitAnalytics(userId, pageName))
    }
}
