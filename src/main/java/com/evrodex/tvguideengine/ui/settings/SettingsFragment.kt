/*
 * Builds the settings screen from the preferences XML, fills in summaries from stored values and
 * attaches click and change handlers that save choices or navigate to the developer and privacy
 * screens. The three view models are activity-scoped, so state flows through them to and from
 * other screens. After onCreatePreferences has built the tree, onViewCreated observes account
 * status into the subscription entry, and onStart pushes this screen's action bar state. Which
 * notification entries show depends on the Android version at runtime.
 */
package com.evrodex.tvguideengine.ui.settings

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.domain.domainmodel.MenuState
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.helper.RingtoneHelper
import com.evrodex.tvguideengine.notification.NotificationHelper
import com.evrodex.tvguideengine.ui.common.BillingActionsViewModel
import com.evrodex.tvguideengine.ui.common.SubscriptionStatusViewModel
import com.evrodex.tvguideengine.ui.common.UiViewModel
import com.evrodex.tvguideengine.ui.common.tabPosToName

class SettingsFragment : PreferenceFragmentCompat() {
	/**
	 * Activity-scoped through activityViewModels, so these instances are shared with every other
	 * fragment of the same activity.
	 */
	private val uiModel: UiViewModel by activityViewModels()
    internal val subViewModel : SubscriptionStatusViewModel by activityViewModels()
    internal val billingActionsViewModel : BillingActionsViewModel by activityViewModels()

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Any exception from the lookup is swallowed, so a layout without this id leaves the
		// list's scrolling unchanged.
		try {
			view.findViewById<RecyclerView>(R.id.recycler_view).isNestedScrollingEnabled = false
		} catch (e: Exception) {}

		val subscription = findPreference<Preference>("subscription")
		// Bound to viewLifecycleOwner so updates stop when the view is destroyed; the preference
		// is passed even if the lookup returned null.
		subViewModel.accountStatus.observe(viewLifecycleOwner, SubscriptionPrefObserver(this, subscription))
	}

	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		setPreferencesFromResource(R.xml.preferences, rootKey)

		val privacyPref = findPreference<Preference>("privacy")

		val notificationPref = findPreference<SwitchPreferenceCompat>("enableNotifications")
		val notificationChannelManager = findPreference<Preference>("manageNotifications")
		val soundPref = findPreference<ListPreference>("sound")
		val vibrationPref = findPreference<SwitchPreferenceCompat>("vibration")
		val homeTabPref = findPreference<Preference>("home_tab")
		findPreference<Preference>("subscription")
		val subscribeCategory = findPreference<PreferenceCategory>("subscribeCategory")
		val enableDarkMode = findPreference<SwitchPreference>("enable_dark_mode")
		val autoDarkTheme = findPreference<CheckBoxPreference>("auto_theme")
		val devOption = findPreference<Preference>("dev_menu")

		val timeFormat = findPreference<Preference>("time_format")

		// If the auto_theme entry is missing, the dark mode switch stays disabled; otherwise it is
		// editable only while auto theme is unchecked.
		enableDarkMode?.isEnabled = (autoDarkTheme != null && !autoDarkTheme.isChecked)

		if (timeFormat != null) {
			val clockIcon = requireContext().getDrawable(R.drawable.ic_watch)!!
			clockIcon.setTint(ContextCompat.getColor(requireContext(), R.color.colorButtonIdle))
			timeFormat.icon = clockIcon
		}
		// Index into TimeFormatEntries for preselection: any stored value other than 12 selects
		// position 1 with a "24 hour" summary, and 12 selects position 0.
		var defPos = 0
		if (MyPreferenceManager.retrieveTimeSystem(context) != 12) {
			defPos = 1
			timeFormat?.summary = "24 hour"
		}
		else timeFormat?.summary = "12 hour"

		if (homeTabPref != null) {
			homeTabPref.summary = tabPosToName(MyPreferenceManager.getHomeTabPos(requireContext()))
		}

		// defPos is captured and updated by the dialog, so reopening it in the same fragment
		// instance preselects the last pick without reading storage again.
		timeFormat?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
			override fun onPreferenceClick(preference: Preference): Boolean {
				MaterialAlertDialogBuilder(requireContext())
					.setTitle("Time Format")
					.setSingleChoiceItems(R.array.TimeFormatEntries, defPos) { dialog, element ->
						defPos = element
						// Position 0 saves 12 and every other position saves 24, and the summary
						// is set inside each branch before the value is passed on.
						MyPreferenceManager.persistTimeSystem(context, if (element == 0) {
							timeFormat?.summary = "12 hour"
							12
						} else {
							timeFormat?.summary = "24 hour"
							24
						})
						dialog.dismiss()
					}
					.create().show()
				return true
			}
		}
		if (homeTabPref != null) {
			homeTabPref.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
				override fun onPreferenceClick(preference: Preference): Boolean {
					// The stored tab position is read fresh on each open, and the chosen position
					// is saved directly, so array order must match tabPosToName.
					MaterialAlertDialogBuilder(requireContext())
						.setTitle("Home Tab")
						.setSingleChoiceItems(R.array.home_tabs, MyPreferenceManager.getHomeTabPos(requireContext())) { dialog, which ->
							MyPreferenceManager.persistHomeTabPos(requireContext(), which)
							homeTabPref.summary = tabPosToName(which)
							dialog.dismiss()
							Toast.makeText(requireContext(), "Change will apply on restart", Toast.LENGTH_SHORT).show()
						}.show()
					return true
				}
			}
		}

		devOption?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
			override fun onPreferenceClick(preference: Preference): Boolean {
				findNavController().navigate(R.id.nav_settings_dev)
				return true
			}
		}

		autoDarkTheme?.onPreferenceClickListener = AutoThemeOnClick(enableDarkMode)
		enableDarkMode?.onPreferenceChangeListener = DarkModeOnChange

		// From Android O onward, the in-app toggle, sound and vibration entries are hidden and
		// only the link to the system channel settings is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationPref?.isVisible = false
			notificationChannelManager?.isVisible = true
			soundPref?.isVisible = false
			vibrationPref?.isVisible = false
			notificationChannelManager?.onPreferenceClickListener =
				object : Preference.OnPreferenceClickListener {
					override fun onPreferenceClick(preference: Preference): Boolean {
						NotificationHelper.openNotificationChannelManager(context)
						return true
					}
				}
		} else {
			notificationPref?.isVisible = true
			notificationChannelManager?.isVisible = false
			soundPref?.isVisible = true
			vibrationPref?.isVisible = true
			//sound
			val ringtones = RingtoneHelper.getNotificationSounds(context)
			val prefs = PreferenceManager.getDefaultSharedPreferences(context)
			val existingNotificationSoundValue = prefs?.getString("sound","default")
			soundPref?.apply {
				entries = ringtones["entries"] as Array<CharSequence>?
				entryValues = ringtones["values"] as Array<CharSequence>?
			}
			// If the saved sound, or "default" when none is stored, is not among the values,
			// indexOf gives -1 and getOrNull leaves the summary null.
			val index = (ringtones["values"] as Array<CharSequence>).indexOf<CharSequence?>(existingNotificationSoundValue)

			soundPref?.apply {
				summary = (ringtones["entries"] as Array<CharSequence>?)?.getOrNull(index)
			}
			if (soundPref != null) {
				// Keeps the summary in step when a new sound is picked, using the same ringtone
				// arrays.
				soundPref.onPreferenceChangeListener = SoundSummaryOnChange(ringtones, soundPref)
			}
		}

		privacyPref?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
			override fun onPreferenceClick(preference: Preference): Boolean {
				findNavController().navigate(R.id.action_go_to_privacy)
				return true
			}
		}

		// Clears the shared loading flag once the preferences are built; postValue delivers it
		// later on the main thread.
		uiModel.isLoading.postValue(false)
	}

	override fun onStart() {
		super.onStart()
		// Runs on every start, so coming back from the developer or privacy screens restores the
		// hidden action bar and the "Settings" title.
		uiModel.visibleContent.postValue(ActionBarState(
				showActionBar = false,
				title = "Settings",
				menuState = MenuState()
		))
	}
}
