/*
 * Lists the profile screen's user actions: calling, copying, following, quick emailing and opening
 * the manager's profile.
 */
package com.prirera.interact.personprofile.presenter

interface IPersonProfilePresenter {
    fun copyWorkPhone()
    fun openManager()
    fun choosePhone()
    fun unfollowPerson()
    fun followPerson()
    fun copyMobile()
    fun callWorkPhone()
    fun copyEmail()
    fun callMobile()
    fun sendQuickEmail()
    fun callNumber(number: String)
}
