/*
 * Declares the callbacks a magic link presenter uses to update its screen.
 */
package com.prirera.interact.login.magiclinks

import com.prirera.interact.login.ILoginMvpView

interface IMagicLinksView : ILoginMvpView {
    fun refreshView()
    fun showPopup(messageId: Int, titleId: Int? = null)
    fun onAlreadyLoggedIn()
}
