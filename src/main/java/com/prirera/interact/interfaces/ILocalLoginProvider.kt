/*
 * The screen binds itself with setActivity; login runs an attempt, and hasFailed reports its
 * outcome once the activity's callback arrives.
 */
package com.prirera.interact.interfaces

import com.prirera.interact.login.BaseLoginActivity

/** Signs in with user name and password for the local login screen. */
interface ILocalLoginProvider {
    fun setActivity(activity: BaseLoginActivity)
    fun onActivityStarted()
    fun login(userName: String, password: String)
    fun hasFailed(): Boolean
}
