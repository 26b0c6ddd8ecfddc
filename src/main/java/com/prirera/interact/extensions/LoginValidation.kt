package com.prirera.interact.extensions

import android.util.Patterns

/** Checks of the addresses a magic link can be sent to. */
fun isValidEmail(email: String?) = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()

/** Digits only, with an optional leading "+": 8 to 15 of them, country code included. */
fun isValidPhone(phone: String?) = phone != null && phone.matches(Regex("\\+?\\d{8,15}"))
