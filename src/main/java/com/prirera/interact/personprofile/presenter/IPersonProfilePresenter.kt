package com.prirera.interact.personprofile.presenter

/**
 * Nearly all actions read the loaded profile, so they need loadPerson to have completed first.
 */
interface IPersonProfilePresenter {
    fun textWorkPhone()
    fun openManager()
    fun choosePhone()
    fun unfollowPerson()
    fun followPerson()
    fun textMobile()
    fun callWorkPhone()
    fun sendEmail()
    fun callMobile()
    fun sendQuickEmail()
    fun callNumber(number: String)
}
