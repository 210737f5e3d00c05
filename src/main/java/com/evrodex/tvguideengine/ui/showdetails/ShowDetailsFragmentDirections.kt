/*
 * Builds navigation actions for leaving the show details screen: one action to the occurrences
 * screen carrying three string arguments, plus pass-throughs to the global actions in
 * MobileNavigationDirections. The private constructor leaves the companion functions as the only
 * way to get these actions.
 */
package com.evrodex.tvguideengine.ui.showdetails

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evrodex.tvguideengine.MobileNavigationDirections
import com.evrodex.tvguideengine.R

class ShowDetailsFragmentDirections private constructor() {
    private data class ShowDetailstoShowOcc(
        val programmeId: String?,
        val showPicture: String,
        val programmeTitle: String
    ) : NavDirections {
        /**
         * The keys must match the argument names the destination reads; a null programmeId is
         * stored as a null string under its key.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("programmeId", this.programmeId)
            result.putString("showPicture", this.showPicture)
            result.putString("programmeTitle", this.programmeTitle)
            return result
        }

        override fun getActionId(): Int {
            return R.id.showDetailstoShowOcc
        }
    }

    companion object {
        fun showDetailstoShowOcc(
            programmeId: String?,
            showPicture: String,
            programmeTitle: String
        ): NavDirections =
            ShowDetailstoShowOcc(
                programmeId,
                showPicture,
                programmeTitle
            )

        /**
         * These four only forward to the global actions, so their ids and arguments are defined
         * there.
         */
        fun actionGoToDetails(): NavDirections =
            MobileNavigationDirections.actionGoToDetails()

        fun actionGoToMain(): NavDirections =
            MobileNavigationDirections.actionGoToMain()

        fun actionGoToSettings(): NavDirections =
            MobileNavigationDirections.actionGoToSettings()

        fun actionGoToPrivacy(): NavDirections =
            MobileNavigationDirections.actionGoToPrivacy()
    }
}
