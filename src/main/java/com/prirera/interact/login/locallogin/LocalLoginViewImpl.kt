/*
 * Inflates the local login layout and wires it to a LocalLoginPresenter. Every keystroke updates
 * the presenter and re-checks whether the sign-in button is enabled, and the button calls signIn.
 * refreshView draws only from the presenter's state. setPresenter must run before any refresh,
 * because presenter is lateinit.
 */
package com.prirera.interact.login.locallogin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.login.onTextChanged

/** The local login form: user name, password, sign-in button, error of a failed sign-in. */
class LocalLoginViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), ILocalLoginView {

    private lateinit var presenter: LocalLoginPresenter

    init {
        LayoutInflater.from(context).inflate(R.layout.view_local_login, this)
    }

    fun setPresenter(presenter: LocalLoginPresenter) {
        this.presenter = presenter
        val userName = findViewById<EditText>(R.id.local_login_username)
        // The name is prefilled before the listener is attached, so the prefill does not fire a
        // change callback.
        userName.setText(presenter.userName)
        userName.onTextChanged { presenter.userName = it; refreshView() }
        findViewById<EditText>(R.id.local_login_password).onTextChanged { presenter.password = it; refreshView() }
        findViewById<Button>(R.id.local_login_sign_in).setOnClickListener { presenter.signIn() }
        refreshView()
    }

    override fun refreshView() {
        findViewById<Button>(R.id.local_login_sign_in).isEnabled = presenter.canSignIn()
        findViewById<TextView>(R.id.local_login_error).visibility = if (presenter.loginFailed) VISIBLE else GONE
    }

    /**
     * Nothing to do on start or stop; the login view interface requires these hooks.
     */
    override fun onStart() {
    }

    override fun onStop() {
    }
}
