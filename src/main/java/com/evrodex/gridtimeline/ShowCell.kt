/*
 * Describes one programme cell whose bounds are kept in unscrolled origin coordinates and mapped
 * to screen space by adding the viewport offset.
 */
package com.evrodex.gridtimeline

import android.graphics.PointF
import android.graphics.RectF
import android.text.StaticLayout

data class  ShowCell(var id:String = "",
                     var name:String = "Name",
                     var startTimeString:String = "12:30",
                     var endTimeString:String = "14:00",
                     var startTime:Long? = null,
                     var endTime:Long? = null,
                     var payLoad:Any? = null,
                     internal var leftSeconds:Long = 0,
                     internal var rightSeconds:Long = 0,
                     internal var originLeft:Float = 0f,
                     internal var originTop:Float = 0f,
                     internal var originRight:Float = 0f,
                     internal var originBottom:Float = 0f,
                     internal var staticTextLayout: StaticLayout? = null
){
    /**
     * Reused by every getRect call, so each call overwrites the rectangle returned before; callers
     * must copy it to keep it.
     */
    private var rect = RectF()

    /**
     * Example: originLeft 100 with viewPort.x -30 gives rect.left 70.
     */
    fun getRect(viewPort:PointF):RectF{
        rect.left = originLeft + viewPort.x
        rect.top = originTop + viewPort.y
        rect.right = originRight + viewPort.x
        rect.bottom = originBottom + viewPort.y
        return rect
    }
}
