package com.prirera.interact.login.loginoptions

import com.prirera.interact.login.ILoginMvpView

/** The login options screen's view. */
interface ILoginOptionsView : ILoginMvpView
