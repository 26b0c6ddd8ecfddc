package com.prirera.interact.helpers

import android.content.Context

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.prirera.interact.R

/**
 * Every method returns Unit, so callers keep no handle to the dialog they create.
 */
object PopupHelper {
    @JvmStatic
    fun showMessage(context: Context, @StringRes message: Int) {
        AlertDialog.Builder(context)
            .a(message)
            .b(R.string.btnOk) { dialog, _ -> dialog.dismiss() }
            .a(true)
            .c()
    }

    @JvmStatic
    fun showMessage(context: Context, message: String) {
        AlertDialog.Builder(context)
            .a(message)
            .b(R.string.btnOk) { dialog, _ -> dialog.dismiss() }
            .a(true)
            .c()
    }

    @JvmStatic
    fun showMessage(context: Context, @StringRes message: Int, @StringRes title: Int) {
        AlertDialog.Builder(context)
            .a(message)
            .b(title)
            .b(R.string.btnOk) { dialog, _ -> dialog.dismiss() }
            .a(true)
            .c()
    }

    @JvmStatic
    fun showMessageYesNo(context: Context, message: String, positiveRunnable: Runnable) {
        AlertDialog.Builder(context)
            .a(message)
            .b(context.getString(R.string.yes)) { _, _ ->
                positiveRunnable.run()
            }
            .a(context.getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
            .a(true)
            .c()
    }

    @JvmStatic
    fun showMessage(context: Context, message: String, positiveRunnable: Runnable) {
        AlertDialog.Builder(context)
            .a(message)
            .b(R.string.btnOk) { _, _ ->
                positiveRunnable.run()
            }
            .a(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .a(true)
            .c()
    }
}
