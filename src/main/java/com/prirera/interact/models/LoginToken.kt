package com.prirera.interact.models

/** The answer of GET /api/logintoken. */
class LoginToken
