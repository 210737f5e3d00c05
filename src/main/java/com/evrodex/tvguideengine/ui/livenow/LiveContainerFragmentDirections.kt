/*
 * Supplies navigation directions from the live-now container as static factory functions; one
 * builds its direction from a local action id, while the others reuse the shared ones from
 * MobileNavigationDirections.
 */
package com.evrodex.tvguideengine.ui.livenow

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evrodex.tvguideengine.MobileNavigationDirections
import com.evrodex.tvguideengine.R

class LiveContainerFragmentDirections private constructor() {
    companion object {
        /**
         * The action carries no arguments, so wrapping only the action id is enough.
         */
        fun actionMainToDetail(): NavDirections = ActionOnlyNavDirections(R.id.action_main_to_detail)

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
