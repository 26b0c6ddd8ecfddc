/*
 * Inflates the magic-link layout and wires it to a MagicLinksPresenter. Edits to the email or
 * phone fields push their values to the presenter, and the send button calls sendMagicLink.
 * refreshView redraws the prompt, the visible inputs and the button from the presenter's state and
 * its canSend answer. showPopup and onAlreadyLoggedIn are this view's answers to its presenter.
 * setPresenter must precede any refresh, because presenter is lateinit.
 */
package com.prirera.interact.login.magiclinks

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.onTextChanged

/** The magic-link form: email, or country code and phone number, and the send button. */
class MagicLinksViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), IMagicLinksView {

    private lateinit var presenter: MagicLinksPresenter

    init {
        LayoutInflater.from(context).inflate(R.layout.view_magic_links, this)
    }

    fun setPresenter(presenter: MagicLinksPresenter) {
        this.presenter = presenter
        val countryCode = findViewById<EditText>(R.id.magic_links_country_code)
        val phone = findViewById<EditText>(R.id.magic_links_phone)
        findViewById<EditText>(R.id.magic_links_email).onTextChanged { presenter.setEmail(it.trim()) }
        // Each change sends both parts of the number by reading the other field's current text;
        // the country code is trimmed, but the phone number is sent as typed.
        countryCode.onTextChanged { presenter.setPhone(it.trim(), phone.text.toString()) }
        phone.onTextChanged { presenter.setPhone(countryCode.text.toString().trim(), it) }
        findViewById<Button>(R.id.magic_links_send).setOnClickListener { presenter.sendMagicLink() }
        refreshView()
    }

    override fun refreshView() {
        val state = presenter.getState()
        // Every state has its own prompt; in Failed the prompt is the only message shown.
        findViewById<TextView>(R.id.magic_links_prompt).setText(when (state) {
            MagicLinkState.Email -> R.string.magic_link_email_prompt
            MagicLinkState.Sms -> R.string.magic_link_sms_prompt
            MagicLinkState.Failed -> R.string.magic_link_failed
        })
        // Email state shows only the email field and Sms only the phone row; Failed hides both,
        // along with the send button.
        findViewById<EditText>(R.id.magic_links_email).visibility = if (state == MagicLinkState.Email) VISIBLE else GONE
        findViewById<LinearLayout>(R.id.magic_links_phone_row).visibility = if (state == MagicLinkState.Sms) VISIBLE else GONE
        val send = findViewById<Button>(R.id.magic_links_send)
        send.visibility = if (state == MagicLinkState.Failed) GONE else VISIBLE
        // The enabled state always comes from the presenter, even while the button is hidden.
        send.isEnabled = presenter.canSend()
    }

    override fun showPopup(messageId: Int, titleId: Int?) {
        // Without a title, the one-argument popup is used.
        if (titleId == null) PopupHelper.showMessage(context, messageId) else PopupHelper.showMessage(context, messageId, titleId)
    }

    /**
     * Casts the view's context to the hosting BaseLoginActivity and lets it open home in place of
     * the login screens.
     */
    override fun onAlreadyLoggedIn() {
        (context as BaseLoginActivity).openHome()
    }

    override fun onStart() {
    }

    override fun onStop() {
    }
}
