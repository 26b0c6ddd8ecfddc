/*
 * The application links answer: a list of links, each a title and a url, all defaulting to empty.
 */
package com.prirera.interact.applinks.model

/** The answer of GET api/application-links: the user's links. */
class ApplinksRequest(val links: List<Applink> = emptyList()) {
    class Applink(val title: String = "", val url: String = "")
}
