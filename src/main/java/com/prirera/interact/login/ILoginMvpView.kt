/*
 * Adds lifecycle hooks so BaseLoginActivity can forward onStart and onStop to the view.
 */
package com.prirera.interact.login

import com.prirera.interact.mvp.MvpView

/** A login screen's view; its host activity passes on its start and stop. */
interface ILoginMvpView : MvpView {
    fun onStart()
    fun onStop()
}
