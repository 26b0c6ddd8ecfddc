/*
 * Stand-in for the tenant's REST API server (not the real server): an okhttp MockWebServer on
 * 127.0.0.1 over TLS, with a certificate made at start and put in the JVM's trust store, answering
 * the endpoints the app calls from in-memory state that those calls really change.
 * Each area's routes live in its own *Routes.kt file beside this one and are installed in start().
 */
package com.prirera.interact.stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyPair
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.atomic.AtomicInteger

class TenantServer {

    /** One request as a route sees it: the path parameters, the query, the body. */
    class Call(val request: RecordedRequest, val params: Map<String, String>) {
        val body: String = request.body.readUtf8()
        val url = request.requestUrl!!
        fun param(name: String) = params.getValue(name)
        fun intParam(name: String) = param(name).toInt()
        fun query(name: String): String? = url.queryParameter(name)
        /** A form field of an application/x-www-form-urlencoded body. */
        fun form(name: String): String? = body.split('&').map { it.split('=', limit = 2) }
            .firstOrNull { URLDecoder.decode(it[0], "UTF-8") == name }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }
        fun <T> json(type: Class<T>): T = gson.fromJson(body, type)
        fun jsonObject() = JsonParser().parse(body).asJsonObject
        /** The bearer token's user id, or null when the request carries no valid token. */
        var userId: Int? = null
    }

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val open: Boolean, val handler: (Call) -> MockResponse)

    private val routes = mutableListOf<Route>()
    private val server = MockWebServer()
    private val ids = AtomicInteger(1000)

    /** Users who can sign in: user name to password and person id. */
    val users = mutableMapOf<String, Pair<String, Int>>()
    /** Access tokens handed out by /token, to the user's person id. */
    val tokens = mutableMapOf<String, Int>()
    /** Every request received, as "METHOD path". */
    val received = mutableListOf<String>()

    fun nextId() = ids.incrementAndGet()

    /**
     * Adds a route; {name} in the pattern matches one path segment. A route that is not open
     * answers 401 unless the request carries a token that /token handed out.
     */
    fun route(method: String, pattern: String, open: Boolean = false, handler: (Call) -> MockResponse) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        val regex = Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)"))
        routes.add(Route(method, regex, names, open, handler))
    }

    /** Signs a user in as /token would, for tests that start behind the login. */
    fun tokenFor(userName: String): String {
        val token = "token-" + nextId()
        tokens[token] = users.getValue(userName).second
        return token
    }

    /** Starts the server; returns the host and port to put in the app's tenant host setting. */
    fun start(): String {
        val certificate = certificate()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        LoginRoutes.install(this)
        NavigationRoutes.install(this)
        AssetRoutes.install(this)
        TimelineRoutes.install(this)
        BlogRoutes.install(this)
        ComposerRoutes.install(this)
        HomeRoutes.install(this)
        ProfileRoutes.install(this)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@TenantServer) { answer(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "localhost:" + server.port
    }

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath()
        received.add(request.method + " " + path)
        for (route in routes) {
            if (route.method != request.method) continue
            val match = route.pattern.matchEntire(path) ?: continue
            val call = Call(request, route.names.zip(match.groupValues.drop(1)).toMap())
            call.userId = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            if (!route.open && call.userId == null) return MockResponse().setResponseCode(401)
            return route.handler(call)
        }
        return MockResponse().setResponseCode(404)
    }

    companion object {
        val gson = Gson()

        fun json(value: Any?, code: Int = 200): MockResponse =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(value))

        fun status(code: Int) = MockResponse().setResponseCode(code)

        /**
         * One certificate for the whole JVM, since its default TLS context reads the trust store once.
         * It is kept in the system properties as JDK types, which every Robolectric sandbox shares.
         */
        private fun certificate(): HeldCertificate {
            val kept = System.getProperties()["tenant.certificate"] as Array<*>?
            if (kept != null) return HeldCertificate(kept[0] as KeyPair, kept[1] as X509Certificate)
            val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
            trust(certificate)
            System.getProperties()["tenant.certificate"] = arrayOf(certificate.keyPair(), certificate.certificate())
            return certificate
        }

        /** Puts the certificate in a PKCS12 trust store and makes it the JVM's. */
        private fun trust(certificate: HeldCertificate) {
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("tenant", certificate.certificate())
            val file = File.createTempFile("tenant-trust", ".p12")
            file.deleteOnExit()
            file.outputStream().use { store.store(it, "changeit".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
    }
}
