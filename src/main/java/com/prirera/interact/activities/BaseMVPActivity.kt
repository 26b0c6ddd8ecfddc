/*
 * Base for MVP screens: it installs a toolbar as the support action bar with a title given as text
 * or as a string resource id, and treats the toolbar's home button as a back press.
 */
package com.prirera.interact.activities

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

abstract class BaseMVPActivity  : BaseActivity() {

    protected fun setToolbarTitle(toolbar : Toolbar, title:String) {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(title)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    protected fun setToolbarTitleById(toolbar : Toolbar, resourceId:Int) {
        val title = getString(resourceId)
        setToolbarTitle(toolbar, title)
    }

}
