/*
 * Builds a developer menu from a preference XML resource whose entries open the premium
 * congratulation dialog or the priority support screen. It shares two activity-scoped view models:
 * UiViewModel for action bar and loading state, and SubscriptionStatusViewModel for the support
 * info handed to priority support.
 */
package com.evrodex.tvguideengine.ui.settings

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView

import com.evrodex.tvguideengine.MainActivity
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.ui.common.SubscriptionStatusViewModel
import com.evrodex.tvguideengine.ui.common.UiViewModel
import com.evrodex.tvguideengine.ui.dialog.showPremiumCongratulatingDialog
import com.evrodex.tvguideengine.ui.prioritysupport.PrioritySupportActivity

class SettingsDevMenuFragment : PreferenceFragmentCompat() {

    private val uiModel: UiViewModel by activityViewModels()

    private val subViewModel: SubscriptionStatusViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // If no RecyclerView with this id exists, the call throws; the exception is swallowed
            // so the menu still shows, with nested scrolling left unchanged.
            view.findViewById<RecyclerView>(R.id.recycler_view).isNestedScrollingEnabled = false
        } catch (e: Exception) {
            // Do Nothing
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.dev_preferences, rootKey)

        // The click handler casts the context to MainActivity, so this fragment must be hosted
        // there or the click throws ClassCastException.
        findPreference<Preference>("premium_congrats")?.setOnPreferenceClickListener {
            (context as MainActivity).showPremiumCongratulatingDialog()
            true
        }

        findPreference<Preference>("priority_support")?.setOnPreferenceClickListener {
            // Requires supportInfo to already hold a value when clicked, since the !! throws on
            // null.
            PrioritySupportActivity.startActivity(context as Activity, subViewModel.supportInfo.value!!)
            true
        }
    }

    /**
     * State is reposted on every start, not once in onCreate, so returning from another screen
     * restores this menu's title and clears loading again.
     */
    override fun onStart() {
        super.onStart()
        uiModel.isLoading.postValue(false)
        uiModel.visibleContent.postValue(
            ActionBarState(
                back = false,
                actionBar = false,
                title = "Developer Menu"
            )
        )
    }


}
