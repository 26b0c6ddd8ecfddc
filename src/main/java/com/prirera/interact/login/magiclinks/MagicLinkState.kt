/*
 * Decides which prompt the magic-link view shows and which inputs it offers.
 */
package com.prirera.interact.login.magiclinks

/** What the magic-link screen asks for; Failed after a link that did not sign in. */
enum class MagicLinkState {
    Email, Sms, Failed
}
