package com.prirera.interact.events

/** Posted on the bus when a menu item opens its target, so open drawers close. */
class MenuItemSelectedEvent
