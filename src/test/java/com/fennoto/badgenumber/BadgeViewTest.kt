/*
 * Checks BadgeView configured as in its README example. Laid out in a frame of at most 200 x 200
 * px, its height is the badgeHeight it was given and its width is greater, and its pixels show a
 * transparent corner, a red fill and white text. A HorizontalScrollView checks that the badge's
 * width comes from its number rather than from its parent. A changed badgeHeight is checked to
 * take effect on the next measure.
 */
package com.fennoto.badgenumber

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The README example of BadgeView, run as written: the badge takes the height it is given, widens into a pill for
// a two-digit number and draws the number in its text colour inside the fill.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BadgeViewTest {

    /**
     * badgeHeight is in pixels, so 24 dp is converted by the screen density; the badge is added
     * with WRAP_CONTENT in both directions.
     */
    private fun readmeExample(context: Context, container: ViewGroup) {
        val badge = BadgeView(context).apply {
            text = "12"
            textColor = Color.WHITE
            fillColor = Color.RED
            strokeColor = Color.WHITE
            badgeHeight = 24 * resources.displayMetrics.density
        }
        container.addView(badge, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @Test
    fun readmeExampleDrawsTheNumberInAPill() {
        val context = RuntimeEnvironment.getApplication()
        val badge = readmeBadge(context)
        // toInt() truncates: a density of 1 gives 24 px, a density of 2.625 gives 63 px.
        val height = (24 * context.resources.displayMetrics.density).toInt()
        assertEquals(height, badge.height)
        assertTrue("a two-digit badge is wider than high", badge.width > badge.height)

        val bitmap = Bitmap.createBitmap(badge.width, badge.height, Bitmap.Config.ARGB_8888)
        badge.draw(Canvas(bitmap))
        // The pill's rounded end leaves the corner pixel unpainted.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0))
        // At mid-height, x = 4 is already inside the red fill, so the stroke on the left edge is
        // narrower than 4 px there.
        assertEquals(Color.RED, bitmap.getPixel(4, height / 2))
        // Samples the middle half in both directions: for a 24 px badge, rows 6 to 17.
        val middle = (badge.width / 4 until badge.width * 3 / 4).flatMap { x ->
            (height / 4 until height * 3 / 4).map { y -> bitmap.getPixel(x, y) }
        }
        // More than 10 white pixels show the number is drawn, and more than 10 red pixels show
        // that fill remains around it.
        assertTrue("the number is drawn", middle.count { it == Color.WHITE } > 10)
        assertTrue(middle.count { it == Color.RED } > 10)
    }

    @Test
    fun aScrollingRowGivesTheBadgeTheWidthOfItsNumber() {
        val context = RuntimeEnvironment.getApplication()
        // HorizontalScrollView measures its child with no width limit, so the badge has to take
        // its width from its own number.
        val row = HorizontalScrollView(context)
        readmeExample(context, row)
        row.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST))
        val badge = row.getChildAt(0) as BadgeView
        assertTrue("a two-digit badge is wider than high", badge.measuredWidth > badge.measuredHeight)
    }

    @Test
    fun aNewBadgeHeightIsLaidOut() {
        val context = RuntimeEnvironment.getApplication()
        val badge = readmeBadge(context)
        // Only measure is run again after the change, so the check reads measuredHeight rather
        // than height.
        badge.badgeHeight = 30 * context.resources.displayMetrics.density
        (badge.parent as View).measure(atMost200, atMost200)
        assertEquals((30 * context.resources.displayMetrics.density).toInt(), badge.measuredHeight)
    }

    /**
     * A property set when the test instance is built, so it holds its value before any test method
     * uses it.
     */
    private val atMost200 = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST)

    // the README's badge, laid out in a frame of at most 200 x 200
    private fun readmeBadge(context: Context): BadgeView {
        val container = FrameLayout(context)
        readmeExample(context, container)
        container.measure(atMost200, atMost200)
        // Layout follows measure so that width and height, not just the measured sizes, are set
        // before the badge is drawn.
        container.layout(0, 0, container.measuredWidth, container.measuredHeight)
        return container.getChildAt(0) as BadgeView
    }
}
