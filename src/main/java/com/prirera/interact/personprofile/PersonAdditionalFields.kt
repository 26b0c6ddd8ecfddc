/*
 * Renders additional profile fields into a LinearLayout as pairs of plain TextViews, with a bold
 * label above a value.
 */
package com.prirera.interact.personprofile

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import com.prirera.interact.models.AdditionalFields

/** Shows a person's additional profile fields in a layout, each as its name above its value. */
object PersonAdditionalFields {
    /** Replaces the layout's rows with the given fields. */
    fun populateAdditionalFields(context: Context, fields: Map<AdditionalFields, String>, layout: LinearLayout) {
        // Clearing first lets the method be called again without stacking duplicate rows.
        layout.removeAllViews()
        addFieldsToLayout(context, fields, layout)
    }

    /**
     * Appends rows without clearing them, in the map's iteration order.
     */
    fun addFieldsToLayout(context: Context, fields: Map<AdditionalFields, String>, layout: LinearLayout) {
        for ((field, value) in fields) {
            // Passing the current typeface with BOLD keeps the TextView's default font and only
            // adds the bold style.
            layout.addView(TextView(context).apply { text = field.name; setTypeface(typeface, Typeface.BOLD) })
            layout.addView(TextView(context).apply { text = value })
        }
    }
}
