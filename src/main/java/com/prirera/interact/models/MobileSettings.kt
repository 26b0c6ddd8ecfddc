package com.prirera.interact.models

/** The tenant's settings for the app, from GET /mobile/settings. */
class MobileSettings(val showFollowUnfollow: Boolean = false, val quickEmailEnabled: Boolean = false,
                     /** The id of the homepage whose layout the home screen shows. */
                     val homepageId: Int = 0)
