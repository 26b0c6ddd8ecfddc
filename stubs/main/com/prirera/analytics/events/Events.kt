// Stand-in for the maker's analytics library (com.prirera.analytics, not served): the events.
package com.prirera.analytics.events

import com.prirera.analytics.enums.LoginMode
import com.prirera.analytics.fields.AdditionalField
import com.prirera.analytics.fields.AnalyticField
import com.prirera.analytics.fields.RefIdField

/** One event: its name (the class name without "Analytic") and the fields sent with it. */
abstract class Analytic {
    val name: String get() = javaClass.simpleName.removeSuffix("Analytic")
    val fields = mutableListOf<AnalyticField>()
}

class LoginAnalytic(mode: LoginMode) : Analytic() {
    init { fields.add(AdditionalField(mode.name)) }
}

class HomepageLoadedAnalytic(id: String) : Analytic() {
    init { fields.add(RefIdField(id)) }
}

class BiometricEnabledAnalytic : Analytic()
class BiometricDisabledAnalytic : Analytic()
class ChangeProfilePictureAnalytic : Analytic()
class SaveProfilePictureAnalytic : Analytic()
class ContentAreaAnalytic : Analytic()
class MenuItemAnalytic : Analytic()
class SearchAnalytic : Analytic()
class SearchPeopleAnalytic : Analytic()
class TabHomeAnalytic : Analytic()
class TabTimelineAnalytic : Analytic()
class TabPeopleAnalytic : Analytic()
class TabNotificationsAnalytic : Analytic()
class TabSearchAnalytic : Analytic()
class TimelinePostAnalytic : Analytic()
class TimelineCommentAnalytic : Analytic()
class ViewMyFavouritesAnalytic : Analytic()
class ViewMyProfileAnalytic : Analytic()
class ViewProfileAnalytic : Analytic()
class WebviewOpenAnalytic : Analytic()
class WebviewReturnAnalytic : Analytic()
