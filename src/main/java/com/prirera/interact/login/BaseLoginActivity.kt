/*
 * Shared base for the login screens: a view attached through attachLoginView receives the
 * activity's onStart and onStop, and openHome clears the task so that home replaces the whole
 * login flow. Each subclass implements onLoginCallback to react when a sign-in attempt ends. The
 * file also adds an EditText extension, used by the login forms, that hands each edited text to a
 * lambda.
 */
package com.prirera.interact.login

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.prirera.interact.activities.BaseActivity
import com.prirera.interact.activities.HomeActivity

/** Base of the login screens: passes start/stop to the login view; its provider reports finished sign-ins. */
abstract class BaseLoginActivity : BaseActivity() {

    /**
     * Null until attachLoginView is called; while it is null, start and stop are not forwarded.
     */
    private var loginView: ILoginMvpView? = null

    fun attachLoginView(view: ILoginMvpView) {
        loginView = view
    }

    override fun onStart() {
        super.onStart()
        loginView?.onStart()
    }

    /**
     * The view is stopped before the activity's own onStop runs, the reverse of the order in
     * onStart.
     */
    override fun onStop() {
        loginView?.onStop()
        super.onStop()
    }

    /** Opens the home screen in place of the login screens. */
    fun openHome() {
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from home cannot
        // return to a login screen.
        startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**
     * Abstract, so each login screen decides how a finished sign-in attempt is handled.
     */
    abstract fun onLoginCallback()
}

/** Runs the action with the field's text after each change (the login forms' fields). */
internal fun EditText.onTextChanged(action: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    // Only afterTextChanged acts, so the lambda sees the complete new text once per edit.
    override fun afterTextChanged(s: Editable?) = action(s.toString())
})
