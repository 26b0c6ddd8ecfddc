/*
 * Shows the page from the "extra.url" extra in an in-app web view, under the title from
 * "extra.title". It logs an analytics event when the page opens and another when the screen
 * finishes.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.ServiceLocator
import com.prirera.interact.R
import com.prirera.interact.interfaces.IAnalyticsService

/** Shows the "extra.url" page in a web view, titled by "extra.title". */
class WebViewActivity : BaseMVPActivity() {

    private val analytics get() = ServiceLocator.instance.resolve(IAnalyticsService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_with_toolbar)
        // A missing title extra gives an empty title rather than null.
        setToolbarTitle(findViewById<Toolbar>(R.id.toolbar), intent.getStringExtra("extra.title") ?: "")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing URL becomes an empty string and is still loaded and logged.
        val url = intent.getStringExtra("extra.url") ?: ""
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        findViewById<LinearLayout>(R.id.root_container).addView(webView)
        webView.loadUrl(url)
        analytics.logWebviewOpen(url)
    }

    /**
     * Logged on finish, which back presses and explicit closing both go through; a screen
     * destroyed without finish logs no return.
     */
    override fun finish() {
        analytics.logWebviewReturn()
        super.finish()
    }
}
