/*
 * Contact actions a profile offers; ProfileHelper implements them with system intents and the
 * clipboard.
 */
package com.prirera.interact.helpers

import android.content.Context

/** The contact actions of a profile: email, call, copy. */
interface IProfileHelper {
    fun sendQuickEmail(context: Context, email: String?)
    fun callNumber(context: Context, number: String)
    fun copyToClipboard(text: String)
}
