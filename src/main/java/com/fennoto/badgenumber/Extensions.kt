/*
 * Draws text centred in a rectangle, moving the x anchor to suit the paint's alignment and placing
 * the baseline so the span from ascent to descent is vertically centred; a null canvas draws
 * nothing.
 */
package com.fennoto.badgenumber

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

fun drawCenterText(text: String, rectF: RectF, canvas: Canvas?, paint: Paint) {
    if (canvas == null) {
        return
    }
    val centerX = when (paint.textAlign) {
        Paint.Align.LEFT -> rectF.centerX() -( paint.measureText(text) /2)
        Paint.Align.CENTER -> rectF.centerX()
        else -> rectF.centerX() + (paint.measureText(text) /2)
    }

    val fm = paint.fontMetrics
    val top = Math.abs(fm.ascent)
    val bottom = Math.abs(fm.descent)
    canvas.drawText(text, centerX, rectF.centerY()+(top-bottom) / 2.0f, paint)
}
