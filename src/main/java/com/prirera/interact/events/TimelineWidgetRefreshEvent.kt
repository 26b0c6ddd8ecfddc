/*
 * Carries one enum value so each receiver can tell which screen asked.
 */
package com.prirera.interact.events

/** Asks every timeline to reload; sender tells which screen asked. */
class TimelineWidgetRefreshEvent(val sender: Sender) {
    enum class Sender { RefreshAll, TimelineExtended }
}
