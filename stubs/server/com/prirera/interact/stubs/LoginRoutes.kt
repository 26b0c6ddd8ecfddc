// Part of the stand-in tenant server: the tenant's login options, sign-in at /token and magic-link requests.
package com.prirera.interact.stubs

import okhttp3.mockwebserver.MockResponse

object LoginRoutes {

    /** The login side of a tenant; tests change it before the app loads /v2/info. */
    class Tenant {
        /** SAML providers as id to display name, in the tenant's order. */
        val samlProviders = mutableListOf<Pair<String, String?>>()
        var enableEmailAuthentication = false
        var enableSmsAuthentication = false
        var loginScreenLinkText: String? = null
        var loginScreenLinkUrl: String? = null
        var lockedToSso = false
        /** Who a magic link can be sent to: email address or phone number to user name. */
        val addresses = mutableMapOf("alice@example.com" to "alice", "447700900001" to "alice", "bob@example.com" to "bob")
        /** Each magic-link request: the address and the app link sent, null when the address is unknown. */
        val links = mutableListOf<Pair<String, String?>>()
    }

    /** The tenant of the last started server. */
    var tenant = Tenant()
        private set

    fun install(server: TenantServer) {
        val tenant = Tenant()
        this.tenant = tenant
        server.users["alice"] = "secret" to 1
        server.users["bob"] = "secret" to 2
        // Tokens of the magic links sent, to the person id they sign in; each signs in once.
        val linkTokens = mutableMapOf<String, Int>()

        server.route("GET", "/v2/info", open = true) {
            TenantServer.json(mapOf(
                "visibleSamlProviders" to tenant.samlProviders.map { mapOf("id" to it.first, "displayName" to it.second) },
                "enableEmailAuthentication" to tenant.enableEmailAuthentication,
                "enableSmsAuthentication" to tenant.enableSmsAuthentication,
                "loginScreenLinkText" to tenant.loginScreenLinkText,
                "loginScreenLinkUrl" to tenant.loginScreenLinkUrl,
                "lockedToSso" to tenant.lockedToSso))
        }

        server.route("POST", "/token", open = true) { call ->
            val personId = when (call.form("grant_type")) {
                "password" -> server.users[call.form("username")]?.takeIf { it.first == call.form("password") }?.second
                "magic_link" -> linkTokens.remove(call.form("code"))
                else -> null
            }
            if (personId == null) {
                TenantServer.json(mapOf("error" to "invalid_grant"), 400)
            } else {
                val token = "token-" + server.nextId()
                server.tokens[token] = personId
                TenantServer.json(mapOf("access_token" to token, "token_type" to "bearer"))
            }
        }

        fun sendLink(enabled: Boolean, address: String, appScheme: String): MockResponse {
            if (!enabled) return TenantServer.status(403)
            val link = tenant.addresses[address]?.let { user ->
                val token = "link-" + server.nextId()
                linkTokens[token] = server.users.getValue(user).second
                "$appScheme://magiclink?token=$token"
            }
            tenant.links.add(address to link)
            return TenantServer.status(200)
        }

        server.route("POST", "/api/auth/email-link", open = true) { call ->
            val body = call.jsonObject()
            sendLink(tenant.enableEmailAuthentication, body["email"].asString, body["appScheme"].asString)
        }

        server.route("POST", "/api/auth/sms-link", open = true) { call ->
            val body = call.jsonObject()
            sendLink(tenant.enableSmsAuthentication, body["phoneNumber"].asString, body["appScheme"].asString)
        }
    }
}
