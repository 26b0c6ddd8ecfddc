/*
 * Runs contact actions through system intents. Email and call start from the caller's context. The
 * clipboard and toast use the context held at construction.
 */
package com.prirera.interact.helpers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.prirera.interact.R

/** Opens the mail app and the dialler, and copies to the clipboard with a toast. */
class ProfileHelper(private val appContext: Context) : IProfileHelper {
    override fun sendQuickEmail(context: Context, email: String?) {
        // ACTION_SENDTO with a mailto uri limits the choice to email apps.
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
    }

    override fun callNumber(context: Context, number: String) {
        // ACTION_DIAL opens the dialler with the number filled in and needs no call permission.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    override fun copyToClipboard(text: String) {
        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
        Toast.makeText(appContext, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
    }
}
