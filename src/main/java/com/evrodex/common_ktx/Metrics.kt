/*
 * Converts dp to pixels by multiplying by the display density. For example, 16 dp at density 2.0
 * gives 32f.
 */
package com.evrodex.common_ktx

import android.app.Activity

fun Activity.pxOf(dpValue: Int): Float = resources.displayMetrics.density.let { density ->
    dpValue * density
}
