/*
 * Shows simple AlertDialog messages built from a string or string resource, with an optional title
 * or a confirm action. Every dialog can be cancelled with back, and its negative or OK-only button
 * just closes it. The Runnable overloads run the given action only when the positive button is
 * pressed; cancelling or pressing the negative button never runs it.
 */
package com.prirera.interact.helpers

import android.content.Context

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.prirera.interact.R

object PopupHelper {
    @JvmStatic
    fun showMessage(context: Context, @StringRes message: Int) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.btnOk) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }

    @JvmStatic
    fun showMessage(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.btnOk) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }

    @JvmStatic
    fun showMessage(context: Context, @StringRes message: Int, @StringRes title: Int) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setTitle(title)
            .setPositiveButton(R.string.btnOk) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }

    /**
     * The buttons use Yes and No strings, and only Yes runs the action.
     */
    @JvmStatic
    fun showMessageYesNo(context: Context, message: String, positiveRunnable: Runnable) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.yes)) { _, _ ->
                positiveRunnable.run()
            }
            .setNegativeButton(context.getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }

    /**
     * Same as the Yes/No form but with OK and Cancel buttons.
     */
    @JvmStatic
    fun showMessage(context: Context, message: String, positiveRunnable: Runnable) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.btnOk) { _, _ ->
                positiveRunnable.run()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }
}
