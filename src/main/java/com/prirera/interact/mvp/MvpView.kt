package com.prirera.interact.mvp

/**
 * A view that a BasePresenter drives.
 */
interface MvpView
