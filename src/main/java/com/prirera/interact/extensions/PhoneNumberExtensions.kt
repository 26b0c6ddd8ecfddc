package com.prirera.interact.extensions

import android.telephony.PhoneNumberUtils
import java.util.Locale

/** The characters a dialler uses (digits, +, * and #); empty when there is no number. */
fun String?.toPhoneNumber(): String = this?.filter { it.isDigit() || it in "+*#" } ?: ""

/** The number grouped as the device's country writes it. */
fun String.formatPhoneNumber(): String = PhoneNumberUtils.formatNumber(this, Locale.getDefault().country) ?: this
