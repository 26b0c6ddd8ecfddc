package com.prirera.interact.events

/** Posted on the Bus when a user has signed in. */
class LoginEvent
