/*
 * Wraps a view in a bottom sheet that opens fully expanded. With skipCollapsed set, dragging it
 * down hides it instead of stopping at the peek height.
 */
package com.prirera.interact.views

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet showing the given view, opened at its full height. */
class BottomSheetDialogFullHeight(context: Context, view: View) : BottomSheetDialog(context) {
    init {
        setContentView(view)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
    }
}
