package com.prirera.interact.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of every screen of the app.
 */
abstract class BaseActivity : AppCompatActivity()
