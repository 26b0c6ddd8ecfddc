/*
 * Inflates the more panel as a vertical layout and wires each row to the presenter. Clicks that
 * come before setPresenter do nothing, because presenter is still null then. The biometric switch
 * shows the saved value only after refresh runs, since nothing else sets its state.
 */
package com.prirera.interact.more

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.prirera.interact.mvp.MvpView

/** The more panel (end drawer): my profile, favourites, my links, the biometric setting and log out. */
class MoreViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), MvpView {

    private var presenter: MorePresenter? = null

    init {
        orientation = VERTICAL
        // attachToRoot is true, so the layout's views become children of this layout.
        LayoutInflater.from(context).inflate(R.layout.view_more, this, true)
        findViewById<View>(R.id.more_my_profile).setOnClickListener { presenter?.openMyProfile() }
        findViewById<View>(R.id.more_favourites).setOnClickListener { presenter?.openFavourites() }
        findViewById<View>(R.id.more_my_links).setOnClickListener { presenter?.openMyLinks() }
        findViewById<View>(R.id.more_logout).setOnClickListener { presenter?.logout() }
        // A click listener rather than a check-change listener: the switch has already toggled
        // when the click arrives, and refresh's isChecked assignment fires no click, so redrawing
        // never saves the setting back.
        findViewById<CompoundButton>(R.id.more_biometric).setOnClickListener { presenter?.setBiometricEnabled((it as CompoundButton).isChecked) }
    }

    fun setPresenter(presenter: MorePresenter) {
        this.presenter = presenter
    }

    /** Shows the biometric setting as it is now. */
    fun refresh() {
        findViewById<CompoundButton>(R.id.more_biometric).isChecked = BiometricHelper.isBiometricEnabled()
    }
}
