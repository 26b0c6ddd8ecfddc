package com.prirera.interact.pushnotifications.model

/** The body of the push registration calls to /mobile/register. */
class PushRegistration
