/*
 * Gives each Robolectric test a fresh TenantServer and points the app's state at it. start first
 * resets process-wide caches that would otherwise keep an earlier test's folders. It then starts
 * the server, stores its host as the tenant host and, if asked, stores an access token so the app
 * starts signed in. settle and idleUntil drive the main looper by hand, because tests draw no
 * frames and network answers arrive from other threads.
 */
package com.prirera.interact

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.api.NetworkClient
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.stubs.TenantServer
import org.robolectric.Shadows.shadowOf
import sun.misc.Unsafe
import java.io.File
import java.time.Duration

/** Starts the stand-in tenant server for a test and points the app's tenant host setting at it. */
object TestTenant {

    /** Starts a new server; with a user name, the app starts signed in as that user. */
    fun start(signedInAs: String? = null): TenantServer {
        // Each test gets its own files folders, while FileProvider keeps the roots it first saw for the process.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // So does ImageHelper its cache folder, a static final that only Unsafe can point at this test's.
        val folder = ImageHelper::class.java.getDeclaredField("cacheDirectory")
        // Unsafe writes directly to the static field's memory, which reflection alone cannot do
        // for a static final field.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Each test's own cache folder gets an Images subfolder.
        unsafe.putObject(unsafe.staticFieldBase(folder), unsafe.staticFieldOffset(folder), File(app.cacheDir, "Images"))
        val server = TenantServer()
        // The returned host is what the app reads from tenant_host when it makes requests.
        val host = server.start()
        ServiceLocator.instance.resolve(ISharedPreferencesService::class.java).putString("tenant_host", host)
        if (signedInAs != null) {
            // Stores a token that the server issued for that user, so the app opens already signed
            // in.
            ServiceLocator.instance.resolve(ISecureTokenService::class.java).set(NetworkClient.ACCESS_TOKEN_KEY, server.tokenFor(signedInAs))
        }
        return server
    }

    /** Runs a drawer's slide to its end: the clock advances and the drawer scrolls as a draw would. */
    fun settle(drawer: View?) = repeat(40) {
        // Forty steps of 50 ms move the clock 2 seconds in all, and computeScroll after each step
        // moves the drawer as a frame would; with a null drawer only the clock moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        drawer?.computeScroll()
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        // The timeout is measured in wall-clock time, because the awaited answers come from real
        // threads.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Checked after the condition, so an answer that lands just at the deadline still
            // counts; past the deadline the test fails with an IllegalStateException.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            // A short real sleep gives background threads time to post their answers before the
            // next idle.
            Thread.sleep(20)
        }
    }
}
