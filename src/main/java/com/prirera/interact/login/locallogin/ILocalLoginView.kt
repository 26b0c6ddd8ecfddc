/*
 * refreshView lets the presenter redraw the form after its state changes.
 */
package com.prirera.interact.login.locallogin

import com.prirera.interact.login.ILoginMvpView

/** The local login screen's view. */
interface ILocalLoginView : ILoginMvpView {
    fun refreshView()
}
