/*
 * Draws a badge as a rounded outline with a filled inner shape and centred text. The shape stays a
 * circle until the text plus its side bleed outgrows the usable height, and then it widens into a
 * pill. All geometry derives from badge height and stroke width, in a fixed order: text paint
 * size, then measured text bounds, then the stroke rectangle, then the fill rectangle inset from
 * it. Setters, onSizeChanged and onMeasure each rerun that chain, and onMeasure may first replace
 * the badge height from the height spec.
 */
package com.fennoto.badgenumber

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var _text = "jordan"
    var text
        get() = _text
        set(value) {
            _text = value
            // Text size depends only on height and stroke, so a new text just re-measures its
            // bounds and rebuilds both rectangles.
            invalidateTextBounds()
            invalidateStrokeRect(strokeRect)
            invalidateFillRect(fillRect)
            requestLayout()
            postInvalidate()
        }

    private var _textColor = Color.WHITE
    var textColor
        get() = _textColor
        set(value) {
            _textColor = value
            invalidateTextPaint()
            postInvalidate()
        }

    /**
     * Defaults to 100 dp in pixels; onMeasure overwrites it under an EXACTLY height spec and may
     * shrink it under AT_MOST.
     */
    private var _badgeHeight = dpToPx(100)
    var badgeHeight
        get() = _badgeHeight
        set(value) {
            _badgeHeight = value
            invalidateTextPaint()
            invalidateTextBounds()
            invalidateStrokeRect(strokeRect)
            invalidateFillRect(fillRect)
            requestLayout()
            postInvalidate()
        }

    private var _textSize: Int? = null

    private var _strokeWidth = dpToPx(1)
    var strokeWidth
        get() = _strokeWidth
        set(value) {
            _strokeWidth = value
            invalidateTextPaint()
            invalidateTextBounds()
            invalidateStrokeRect(strokeRect)
            invalidateFillRect(fillRect)
            requestLayout()
            postInvalidate()
        }

    private var _strokeColor = Color.LTGRAY
    var strokeColor
        get() = _strokeColor
        set(value) {
            _strokeColor = value
            // Stroke and fill paints are built once in init, so colour setters write straight into
            // them instead of rebuilding.
            strokePaint.color = value
            postInvalidate()
        }

    private var _fillColor = Color.LTGRAY
    var fillColor
        get() = _fillColor
        set(value) {
            _fillColor = value
            fillPaint.color = value
            postInvalidate()
        }

    /**
     * A quarter of the usable height, added on each side of the text when sizing width and
     * subtracted from the text size. Example at density 2: height 200 and stroke 2 give usable
     * 196, bleed 49 and text size 147.
     */
    private val bleed get() = usableHeight / 4
    private val usableHeight get() = _badgeHeight - _strokeWidth * 2

    private var textBounds = Rect()

    private val textPadding = dpToPx(12)

    /**
     * Returns a Float, which is why sizes here are Float and are converted with toInt only in
     * setMeasuredDimension.
     */
    private fun dpToPx(dp: Int) = dp * resources.displayMetrics.density

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidateTextPaint()
        invalidateTextBounds()
        invalidateStrokeRect(strokeRect)
        invalidateFillRect(fillRect)
    }

    private val textPaint = Paint()
    private val strokePaint: Paint
    private val fillPaint: Paint
    private val fillRect: RectF
    private val strokeRect: RectF

    init {
        strokePaint = Paint().apply {
            strokeWidth = _strokeWidth
            isDither = true
            color = _strokeColor
            style = Paint.Style.STROKE
            flags = flags or Paint.ANTI_ALIAS_FLAG
        }

        fillPaint = Paint().apply {
            color = _fillColor
            flags = Paint.ANTI_ALIAS_FLAG
        }

        fillRect = RectF()
        strokeRect = RectF()


    }


    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        // A corner radius of half the height turns the short ends into semicircles; the fill is
        // drawn after the stroke and begins at the stroke's inner edge.
        canvas?.drawRoundRect(strokeRect, strokeRect.height() / 2, strokeRect.height() / 2, strokePaint)

        canvas?.drawRoundRect(fillRect, fillRect.height() / 2, fillRect.height() / 2, fillPaint)

        drawCenterText(text, fillRect, canvas, textPaint)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // UNSPECIFIED keeps the current height; AT_MOST can only shrink it to the limit.
        when (heightMode) {
            MeasureSpec.EXACTLY -> {
                _badgeHeight = heightSize.toFloat()
            }
            MeasureSpec.AT_MOST -> {
                _badgeHeight = _badgeHeight.coerceAtMost(heightSize.toFloat())
            }
        }

        // Height may have just changed, so text size and bounds are refreshed before they feed the
        // width.
        invalidateTextPaint()
        invalidateTextBounds()

        // Natural width is text width plus bleed on both sides plus three stroke widths, never
        // less than the height. Example: height 200, text 150, bleed 49, stroke 2 gives 254.
        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> {
                widthSize.toFloat()
            }
            MeasureSpec.AT_MOST -> {
                widthSize.toFloat().coerceAtMost(_badgeHeight.coerceAtLeast(textBounds.width() + bleed * 2 + _strokeWidth * 3))
            }
            else -> {
                _badgeHeight.coerceAtLeast(textBounds.width() + bleed * 2 + _strokeWidth * 3)
            }
        }


        setMeasuredDimension(width.toInt(), _badgeHeight.toInt())

    }

    private fun invalidateFillRect(rect: RectF) {
        // Insets by half a stroke so the fill starts where the centred stroke's inner half ends;
        // it reads strokeRect, so it must run after invalidateStrokeRect.
        rect.left = strokeRect.left + _strokeWidth / 2
        rect.top = strokeRect.top + _strokeWidth / 2
        rect.bottom = strokeRect.bottom - _strokeWidth / 2
        rect.right = strokeRect.right - _strokeWidth / 2
    }

    private fun invalidateStrokeRect(rect: RectF) {
        // Half-stroke offsets keep the centred stroke inside the view. With usable 196 and bleed
        // 49, text width 60 gives 158, so right is 199 and the shape is a circle; text width 150
        // gives 248, so right is 252.
        rect.left = _strokeWidth / 2
        rect.top = _strokeWidth / 2
        rect.bottom = _badgeHeight - _strokeWidth / 2
        // widen into a pill when the text doesn't fit inside a circle
        rect.right = (textBounds.width() + 2 * bleed).let { if (it > usableHeight) it + _strokeWidth * 2 else _badgeHeight - _strokeWidth / 2 }

    }

    private fun invalidateTextBounds() {
        // Measured with the current text size, so invalidateTextPaint must run first.
        textPaint.getTextBounds(_text, 0, _text.length, textBounds)
    }

    private fun invalidateTextPaint() {
        textPaint.apply {
            color = _textColor
            flags = Paint.ANTI_ALIAS_FLAG
            textAlign = Paint.Align.CENTER
            textSize = _badgeHeight - _strokeWidth * 2 - bleed

        }
    }

}
