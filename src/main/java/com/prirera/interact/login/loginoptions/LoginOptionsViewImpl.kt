/*
 * Builds the login options layout and fills it with buttons supplied by the presenter. The
 * constructor inflates the layout and binds the local login click, but setPresenter must be called
 * before that button is tapped: presenter is lateinit, so an earlier click would throw.
 * setPresenter appends one button per SAML provider, then the email and SMS buttons, all into the
 * same frame, and finally shows or hides the link.
 */
package com.prirera.interact.login.loginoptions

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.button.MaterialButton
import com.prirera.interact.R

class LoginOptionsViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), ILoginOptionsView {

    private lateinit var presenter: ILoginOptionsPresenter

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_login_options, this)
        bindLocalLoginButton()
    }

    fun setPresenter(presenter: ILoginOptionsPresenter) {
        this.presenter = presenter
        addSamlProviderButtons()
        addAlternativeLoginButtons()
        bindLoginScreenLink()
    }

    private fun addSamlProviderButtons() {
        val providersCount = presenter.getSamlProviderCount()

        // Each click listener captures its own i, so a button always reports the provider at its
        // position in the presenter's sorted list.
        for (i in 0 until providersCount) {
            val button = createStyledButton()
            button.text = presenter.getSamlDisplayName(i)
            button.setOnClickListener { presenter.loginWithSamlProvider(i) }
            findViewById<LinearLayout>(R.id.frame).addView(button)
        }
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    private fun createStyledButton(): MaterialButton {

        // The same dimension serves as the bottom margin between buttons and as the left and right
        // padding inside each button.
        val buttonMargin = resources.getDimension(R.dimen.login_button_padding).toInt()

        val button = MaterialButton(ContextThemeWrapper(context, R.style.AppTheme_MaterialButtonLogin))

        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.bottomMargin = buttonMargin
        button.layoutParams = params
        button.setPadding(buttonMargin, 0, buttonMargin, 0)
        // Long labels stay on one line and are cut in the middle, which keeps both ends of a
        // provider name readable.
        button.ellipsize = TextUtils.TruncateAt.MIDDLE
        button.maxLines = 1
        button.elevation = 0f

        return button
    }

    private fun bindLocalLoginButton() {
        findViewById<Button>(R.id.loginoptions_localLogin).setOnClickListener { presenter.startLocalLogin() }
    }

    private fun bindLoginScreenLink() {
        // When the presenter reports no visible link, the text view is removed from the layout
        // with GONE and gets no click listener.
        if (!presenter.isLoginScreenLinkVisible()) {
            val linkText = findViewById<TextView>(R.id.login_options_link)
            linkText.visibility = GONE
            return
        }

        findViewById<TextView>(R.id.login_options_link).text = presenter.getLoginScreenLinkText()
        findViewById<TextView>(R.id.login_options_link).setOnClickListener { presenter.openLoginScreenLink() }
    }

    private fun addAlternativeLoginButtons() {
        if (presenter.isEmailAuthenticationEnabled()) {
            val emailButton = createStyledButton()
            emailButton.text = presenter.getAlternativeLoginLabel(1)
            emailButton.setOnClickListener { presenter.selectAlternativeLogin(1) }
            // Inserting at childCount appends the button, so email follows the SAML buttons and
            // SMS comes last.
            findViewById<LinearLayout>(R.id.frame).addView(emailButton, findViewById<LinearLayout>(R.id.frame).childCount)
        }
        if (presenter.isSmsAuthenticationEnabled()) {
            val smsButton = createStyledButton()
            smsButton.text = presenter.getAlternativeLoginLabel(2)
            smsButton.setOnClickListener { presenter.selectAlternativeLogin(2) }
            findViewById<LinearLayout>(R.id.frame).addView(smsButton, findViewById<LinearLayout>(R.id.frame).childCount)
        }
    }
}
