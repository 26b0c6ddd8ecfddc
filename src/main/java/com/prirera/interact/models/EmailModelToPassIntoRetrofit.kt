package com.prirera.interact.models

/** The body of the forgotten password and user name requests. */
class EmailModelToPassIntoRetrofit
