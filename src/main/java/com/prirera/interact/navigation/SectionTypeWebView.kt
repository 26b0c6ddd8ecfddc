package com.prirera.interact.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri

import bolts.Continuation

import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.BlogPostExpandedActivity
import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.blogs.BlogPostExpandedPresenter
import com.prirera.interact.extensions.launchIntent
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWebRouteService

/**
 * A section type that uses a web view to display a webpage.
 */
class SectionTypeWebView(url: String, val stayOnWebView: Boolean = false) : SectionType(url) {

    /**
     * This runs only on the two web-view paths, never when the URL is opened externally.
     */
    var onComplete: Runnable? = null

    /**
     * Opens the URL: tenant and relative URLs are resolved and shown in the web view (a blog
     * post's in the blog post screen), any other URL is opened externally.
     * */
    override fun navigate(context: Context) {
        val tenantHost = tenantInformationService!!.getTenantHost()
        if (url.startsWith("https://" + tenantHost, true)) {
            webRouteService!!.resolveAbsoluteUrl(url, false)
                    .onSuccess(Continuation<String, Unit> { task ->
                        launchWebViewActivity(task.result, context)
                        onComplete?.run()
                    })
        } else if (url.startsWith("/")) {
            // The !! throws NullPointerException if no task is returned for the relative URL.
            webRouteService!!.resolveRelativeUrl(url)!!.onSuccess(Continuation<String, Unit> { task ->
                launchWebViewActivity(task.result, context)
                onComplete?.run()
            })
        } else {
            openExternalUrl(url, context)
        }
    }

    /**
     * Launches the web view activity, or the blog post screen for a tenant blog post's URL.
     * */
    private fun launchWebViewActivity(url: String, context: Context) {
        BLOG_POST_PATH.matchEntire(Uri.parse(url).path.orEmpty())?.let { match ->
            context.launchIntent(Intent(context, BlogPostExpandedActivity::class.java)
                    .putExtra(BlogPostExpandedPresenter.EXTRA_BLOG_ID, match.groupValues[1].toInt())
                    .putExtra(BlogPostExpandedPresenter.EXTRA_POST_ID, match.groupValues[2].toInt()))
            return
        }
        val webViewIntent = Intent(context, WebViewActivity::class.java)
        webViewIntent.putExtra("extra.url", url)
        // The title extra is left out entirely when there is no title.
        if (title != null) {
            webViewIntent.putExtra("extra.title", title)
        }
        context.launchIntent(webViewIntent)
    }

    /**  Opens the URL in an external view. */
    private fun openExternalUrl(url: String, context: Context) {
        val externalIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.launchIntent(externalIntent)
    }

    companion object {
        /** A blog post's path on the tenant: /blog/{blogId}/blog-post/{postId}. */
        private val BLOG_POST_PATH = Regex("/blog/(\\d+)/blog-post/(\\d+)/?")

        /**
         * Both services are resolved once, when the class is first loaded. If either is null then,
         * navigate throws.
         */
        private val webRouteService: IWebRouteService? = ServiceLocator.instance.resolve(IWebRouteService::class.java)
        private val tenantInformationService: ITenantInformationService? = ServiceLocator.instance.resolve(ITenantInformationService::class.java)
    }
}
