/*
 * Four sign-in modes; logLogin in IAnalyticsService takes one per login.
 */
package com.prirera.interact.enums

/** How a user signed in, as logged to analytics. */
enum class LoginMode {
    local, saml, magicLinkEmail, magicLinkSms
}
