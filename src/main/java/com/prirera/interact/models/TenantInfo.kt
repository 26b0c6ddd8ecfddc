/*
 * Models for the tenant's login configuration. Every constructor field has a default, so an
 * instance can be built with no arguments. apiDomain is a separate mutable property, SamlInfo
 * exposes its id only through getId, and SamlCredentials names the provider the user chose.
 */
package com.prirera.interact.models

/** The tenant's login options, as served at /v2/info. */
class TenantInfo(
    val visibleSamlProviders: List<SamlInfo> = emptyList(),
    val enableEmailAuthentication: Boolean = false,
    val enableSmsAuthentication: Boolean = false,
    val loginScreenLinkText: String? = null,
    val loginScreenLinkUrl: String? = null,
    val lockedToSso: Boolean = false
) {
    /** The tenant host the info was loaded from: API and image URLs are "https://" + apiDomain + path. */
    var apiDomain: String? = null
}

/** One SAML identity provider of the tenant. */
class SamlInfo(val displayName: String? = null, private val id: String = "") {
    /**
     * id is private, so this getter is the only way to read it.
     */
    fun getId() = id
}

/** The SAML provider to sign in with. */
class SamlCredentials(val id: String)
