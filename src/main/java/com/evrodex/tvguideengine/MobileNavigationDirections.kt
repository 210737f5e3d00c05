/*
 * Exposes argument-free navigation actions as NavDirections; the private constructor leaves the
 * companion factories as the only entry point, and each wraps one action id for a NavController to
 * navigate with.
 */
package com.evrodex.tvguideengine

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class MobileNavigationDirections private constructor() {
    companion object {
        fun actionGoToDetails(): NavDirections =
            ActionOnlyNavDirections(R.id.action_go_to_details)

        fun actionGoToMain(): NavDirections =
            ActionOnlyNavDirections(R.id.action_go_to_main)

        fun actionGoToSettings(): NavDirections =
            ActionOnlyNavDirections(R.id.action_go_to_settings)

        fun actionGoToPrivacy(): NavDirections =
            ActionOnlyNavDirections(R.id.action_go_to_privacy)


    }
}
