/*
 * Presenter for the more panel's actions. The three screen openers share open, which starts the
 * activity and then posts MoreItemSelectedEvent on the Otto bus. The biometric toggle saves the
 * setting and posts the same event. logout signs out through the authentication service, then
 * starts the login options in a cleared task; it posts no event.
 */
package com.prirera.interact.more

import android.app.Activity
import android.content.Intent
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.AppLinksActivity
import com.prirera.interact.activities.FavouritesActivity
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.activities.MyProfileActivity
import com.prirera.interact.events.MoreItemSelectedEvent
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.prirera.interact.mvp.BasePresenter
import com.squareup.otto.Bus

/** The more panel's items: each opens its screen or changes its setting, then posts MoreItemSelectedEvent. */
class MorePresenter(private val activity: Activity) : BasePresenter<MoreViewImpl>() {

    fun openMyProfile() = open(MyProfileActivity::class.java)

    fun openFavourites() = open(FavouritesActivity::class.java)

    fun openMyLinks() = open(AppLinksActivity::class.java)

    fun setBiometricEnabled(enabled: Boolean) {
        BiometricHelper.setBiometricEnabled(enabled)
        itemSelected()
    }

    /** Signs out and opens the login options in place of the app's screens. */
    fun logout() {
        // The session is ended before the login options screen starts.
        ServiceLocator.instance.resolve(IAuthenticationService::class.java).logout()
        // CLEAR_TASK removes the app's screens, so Back cannot reach them after logout.
        activity.startActivity(Intent(activity, LoginOptionsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    private fun open(screen: Class<out Activity>) {
        activity.startActivity(Intent(activity, screen))
        itemSelected()
    }

    /**
     * The bus is resolved from the locator on every post rather than kept in a field.
     */
    private fun itemSelected() = ServiceLocator.instance.resolve(Bus::class.java).post(MoreItemSelectedEvent())
}
