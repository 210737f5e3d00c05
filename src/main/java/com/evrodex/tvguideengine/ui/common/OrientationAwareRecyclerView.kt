/*
 * Records where each gesture starts. Once the finger has moved past the touch slop, it stops
 * intercepting if the move runs mostly across the list's scroll axis, so the child handles it.
 */
package com.evrodex.tvguideengine.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A RecyclerView that leaves the gestures across its scrolling direction to its children
 * (a horizontal pager inside a vertical list keeps its swipes).
 */
class OrientationAwareRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(e.x - startX)
                val dy = abs(e.y - startY)
                // With no layout manager the list is treated as vertical.
                val vertical = layoutManager?.canScrollVertically() ?: true
                if (dx > touchSlop || dy > touchSlop) {
                    // Example: a vertical list with slop 16, dx 40 and dy 10. dx is past the slop
                    // and larger than dy, so false is returned and the child keeps the swipe.
                    if (vertical && dx > dy || !vertical && dy > dx) return false
                }
            }
        }
        // In every other case the normal RecyclerView logic decides, so scrolls along the axis
        // still move the list.
        return super.onInterceptTouchEvent(e)
    }
}
