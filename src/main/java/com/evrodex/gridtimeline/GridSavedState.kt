/*
 * Carries the grid's scroll origin through view state saving. writeToParcel appends originX and
 * then originY after the superclass state, and the parcel constructor, reached through CREATOR,
 * reads them back in that same order. The two must always change together, or restored values come
 * out shifted.
 */
package com.evrodex.gridtimeline

import android.os.Parcel
import android.os.Parcelable
import android.view.View

/**
 * The saved state of [GridTimelineView]: the scroll origin (x in seconds, y in pixels)
 */
class GridSavedState : View.BaseSavedState {
    var originX = 0f
    var originY = 0f

    constructor(superState: Parcelable?) : super(superState)

    private constructor(parcel: Parcel) : super(parcel) {
        originX = parcel.readFloat()
        originY = parcel.readFloat()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeFloat(originX)
        out.writeFloat(originY)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GridSavedState> {
            override fun createFromParcel(parcel: Parcel): GridSavedState = GridSavedState(parcel)

            override fun newArray(size: Int): Array<GridSavedState?> = arrayOfNulls(size)
        }
    }
}
