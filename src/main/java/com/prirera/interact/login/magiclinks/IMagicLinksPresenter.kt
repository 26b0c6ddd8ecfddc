package com.prirera.interact.login.magiclinks

/** Implemented by MagicLinksPresenter. */
interface IMagicLinksPresenter
