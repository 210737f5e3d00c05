/*
 * Reserves space above every row except the first and paints the divider drawable into that gap,
 * inset by the RecyclerView's horizontal padding.
 */
package com.evrodex.tvguideengine.ui.showdetails

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider between the rows of a channel's day and of the show details
 */
class DivideItemDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            // A drawable without an intrinsic height reports -1, as a plain ColorDrawable does.
            // coerceAtLeast(1) then still leaves a 1px gap.
            outRect.top = divider.intrinsicHeight.coerceAtLeast(1)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Skips position 0 and views with no adapter position (NO_POSITION, -1), such as rows
            // being removed.
            if (parent.getChildAdapterPosition(child) <= 0) continue
            val bottom = child.top - (child.layoutParams as RecyclerView.LayoutParams).topMargin
            // The divider ends where the child's top margin begins, filling exactly the offset
            // reserved above it.
            divider.setBounds(parent.paddingLeft, bottom - divider.intrinsicHeight.coerceAtLeast(1), parent.width - parent.paddingRight, bottom)
            divider.draw(canvas)
        }
    }
}
