package com.prirera.interact.helpers

import android.text.TextUtils
import android.view.View
import java.util.Locale

/** Facts about the device's settings. */
object DeviceHelper {
    /** True when the user's language is written right to left. */
    fun isRightToLeft() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
