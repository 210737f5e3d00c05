/*
 * Builds NavDirections for leaving the category details screen. These cover a no-argument action
 * to the detail destination, an action to the show occurrence destination with programme id,
 * picture and title arguments, and four app-wide actions taken from MobileNavigationDirections.
 * The private constructor leaves the companion functions as the only entry points.
 */
package com.evrodex.tvguideengine.ui.categorydetails

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.evrodex.tvguideengine.MobileNavigationDirections
import com.evrodex.tvguideengine.R

class CategoryDetailsFragmentDirections private constructor() {

    /**
     * programmeId may be null and is stored in the bundle as null. As a data class, two instances
     * with equal arguments compare equal.
     */
    private data class CatDetToShowOcc(
        val programmeId: String?,
        val showPicture: String,
        val programmeTitle: String
    ) : NavDirections {
        override fun getActionId(): Int {
            return R.id.cat_det_to_show_occ
        }

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("programmeId", this.programmeId)
            result.putString("showPicture", this.showPicture)
            result.putString("programmeTitle", this.programmeTitle)
            return result
        }
    }

    companion object {
        fun actionCategoryDetailsToNavDetail(): NavDirections =
            ActionOnlyNavDirections(R.id.action_category_details_to_nav_detail)

        fun catDetToShowOcc(
            programmeId: String?, showPicture: String,
            programmeTitle: String
        ): NavDirections = CatDetToShowOcc(programmeId, showPicture, programmeTitle)

        /**
         * These forward to the app-wide actions, so code for this screen can reach the details,
         * main, settings and privacy destinations through one directions class.
         */
        fun actionGoToDetails(): NavDirections = MobileNavigationDirections.actionGoToDetails()

        fun actionGoToMain(): NavDirections = MobileNavigationDirections.actionGoToMain()

        fun actionGoToSettings(): NavDirections = MobileNavigationDirections.actionGoToSettings()

        fun actionGoToPrivacy(): NavDirections = MobileNavigationDirections.actionGoToPrivacy()
    }
}
