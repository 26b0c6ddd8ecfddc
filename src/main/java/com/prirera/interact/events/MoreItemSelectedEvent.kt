package com.prirera.interact.events

/** Posted on the bus when an item of the more panel is chosen; open drawers close on it. */
class MoreItemSelectedEvent
