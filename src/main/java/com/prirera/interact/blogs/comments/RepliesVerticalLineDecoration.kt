/*
 * Draws one vertical line behind the rows of a RecyclerView that joins the first visible row's
 * author icon to the last visible row. The paint is built once from the constructor's colour and
 * thickness and reused on every draw.
 */
package com.prirera.interact.blogs.comments

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.prirera.worklife.R

class RepliesVerticalLineDecoration(@ColorInt lineColour :Int, continuedLineThickness: Float) : RecyclerView.ItemDecoration() {
   private val linePaint = Paint().apply {
        color = lineColour
        strokeWidth = continuedLineThickness
        // Setting the colour also sets the alpha, so alpha is forced to full afterwards and the
        // line is opaque whatever alpha the colour held.
        alpha = 0xFF
        style = Paint.Style.FILL_AND_STROKE
    }

    // Draws a vertical line through the centre of the first item's author icon, down to the top of the last item
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The line's end is pushed down by half its thickness; for a thickness of 5f this adds 2
        // pixels.
        val halfBorderWidth: Int = (linePaint.strokeWidth / 2).toInt()

        val parentView: View? = parent.getChildAt(0)
        val lastCommentParentView : View? = parent.getChildAt(parent.childCount-1)

        // With no visible children both lookups return null and nothing is drawn.
        if (parentView != null && lastCommentParentView != null) {
            val parentAuthorIcon = parentView.findViewById<ImageView>(R.id.authorIcon)
            // Icon bounds are relative to its row, so the row's left is added; a row at left 16
            // with an icon spanning 8 to 48 gives x = 44.
            val x = parentView.left + ((parentAuthorIcon.left + parentAuthorIcon.right) / 2f)
            canvas.drawLine(x,0f,x,lastCommentParentView.top.toFloat() + halfBorderWidth,linePaint)
        }
    }

}
