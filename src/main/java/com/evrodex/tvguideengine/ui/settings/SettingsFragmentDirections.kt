/*
 * Supplies navigation actions for the settings screen through a companion object; the private
 * constructor stops instantiation, and each function just returns the matching action built by
 * MobileNavigationDirections.
 */
package com.evrodex.tvguideengine.ui.settings

import androidx.navigation.NavDirections
import com.evrodex.tvguideengine.MobileNavigationDirections

class SettingsFragmentDirections private constructor() {
    companion object {
        fun actionGoToDetails(): NavDirections {
            return MobileNavigationDirections.actionGoToDetails()
        }

        fun actionGoToMain(): NavDirections {
            return MobileNavigationDirections.actionGoToMain()
        }

        fun actionGoToSettings(): NavDirections {
            return MobileNavigationDirections.actionGoToSettings()
        }

        fun actionGoToPrivacy(): NavDirections {
            return MobileNavigationDirections.actionGoToPrivacy()
        }
    }
}
