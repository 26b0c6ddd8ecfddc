/*
 * attachView and detachView are open, so subclasses can add setup or teardown around the stored
 * reference.
 */
package com.prirera.interact.mvp

/**
 * Holds the attached view; getView is null until attachView and after detachView.
 */
open class BasePresenter<V : MvpView> {

    private var view: V? = null

    open fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        view = null
    }

    fun getView(): V? = view
}
