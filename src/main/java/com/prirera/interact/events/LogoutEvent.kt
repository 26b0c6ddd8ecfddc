package com.prirera.interact.events

/** Posted on the Bus when the user has signed out. */
class LogoutEvent
