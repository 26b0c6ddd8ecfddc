/*
 * Hides the soft keyboard through the system InputMethodManager.
 */
package com.prirera.interact.helpers

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows and hides the soft keyboard. */
object KeyboardHelper {

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token, so the view must be attached to a window. Flags 0 hide the
        // keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
