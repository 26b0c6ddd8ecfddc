/*
 * Starts activities from any context, not only from an activity.
 */
package com.prirera.interact.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Starts the intent's activity, as a new task when this context is not an activity. */
fun Context.launchIntent(intent: Intent) {
    // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
