/*
 * Accepts the dialog and rating passed by the rate-dialog callback and ignores both.
 */
package com.evrodex.tvguideengine.ui.dialog

import com.evrodex.twicedialog.dialog.TwiceRateDialog

internal object NoActionOnRateIt : (TwiceRateDialog, Int) -> Unit {
    override fun invoke(dialog: TwiceRateDialog, rating: Int) {}
}
