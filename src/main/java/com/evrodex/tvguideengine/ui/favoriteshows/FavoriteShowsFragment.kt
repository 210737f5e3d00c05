/*
 * Shows the user's favorite shows and turns taps on them into navigation, popup menus, the
 * subscription screen or changes made through FavoriteShowsViewModel. The list is rebuilt by
 * updateList whenever either the favorites LiveData or the account status emits, so a change of
 * subscription re-applies the free-user limit without reloading shows. Every adapter event, and
 * every menu choice, is routed through handleEvent. The reminder branches hand off to the view
 * model and then refresh only the affected row. Saving a reminder from the dialog goes
 * editRecurringReminder, then saveReminder, then OnSaveReminder. That writes the new reminder onto
 * the same FavoriteShow object the list holds before the view model reads it.
 */
package com.evrodex.tvguideengine.ui.favoriteshows

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.domain.domainmodel.FavoriteShow
import com.evrodex.tvguideengine.ui.common.SubscriptionStatusViewModel
import com.evrodex.tvguideengine.ui.common.UiViewModel
import com.evrodex.tvguideengine.ui.dialog.showPopupMenu
import com.evrodex.tvguideengine.ui.showoccurrences.ShowOccurrencesFragmentArgs
import com.evrodex.tvguideengine.ui.subscribtion.SubscriptionActivity

/**
 * The user's favorite shows with their next airing; free users are held to the remote-config limit
 */
class FavoriteShowsFragment : Fragment() {

    /**
     * Scoped to this fragment, so the favorites query lives as long as this screen's back stack
     * entry.
     */
    private val dataModel: FavoriteShowsViewModel by viewModels()
    /**
     * Shared with the activity: it carries the action bar title and other screen-wide state.
     */
    private val uiModel: UiViewModel by activityViewModels()
    /**
     * Activity-wide subscription state, read here to decide whether the favorites limit and
     * subscribe footer apply.
     */
    private val subViewModel: SubscriptionStatusViewModel by activityViewModels()

    /**
     * Built with the fragment rather than the view, so the same adapter instance is reattached
     * when the view is recreated from the back stack.
     */
    private val mAdapter = FavoriteShowAdapter { event -> handleEvent(event) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_favorite_shows, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.favoriteShowsRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }
        // Both observers call the same rebuild. Until the favorites have loaded, an account status
        // emission does nothing because updateList returns early.
        dataModel.favoriteShows.observe(viewLifecycleOwner) { updateList() }
        subViewModel.accountStatus.observe(viewLifecycleOwner) { updateList() }
        // a reminder dialog brought back after a configuration change has lost its callback: give it one again
        (childFragmentManager.findFragmentByTag(RecurringReminderDialog.FRAGMENT_TAG) as? RecurringReminderDialog)?.let { dialog ->
            dialog.onEnable = dialog.onEnable ?: { reminder ->
                dataModel.favoriteShows.value?.firstOrNull { it.programmeId == dialog.programmeId }
                    ?.let { favShow -> saveReminder(favShow, reminder) }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // postValue updates the shared action bar state even if another screen set it last.
        uiModel.visibleContent.postValue(ActionBarState(title = "Favorites"))
    }

    private fun updateList() {
        // Null only before the first database emission. The list is then left as it is.
        val favoriteShows = dataModel.favoriteShows.value ?: return
        requireView().findViewById<TextView>(R.id.favoriteShowsEmptyText).visibility =
            if (favoriteShows.isEmpty()) View.VISIBLE else View.GONE
        // With a remote limit of 5, a free user with 7 favorites sees the first 5 plus the
        // subscribe footer, while a premium user sees all 7.
        mAdapter.submitList(dataModel.toContent(favoriteShows, subViewModel.isSubscribedToPremium()))
    }

    /**
     * Single entry point for adapter callbacks and menu choices; the reminder and remove events
     * end in FavoriteShowsViewModel.handleEvent.
     */
    private fun handleEvent(event: FavoriteShowsEvents) {
        when (event) {
            is FavoriteShowsEvents.OnFavoriteShowClick -> findNavController().navigate(
                R.id.nav_show_occurrences,
                ShowOccurrencesFragmentArgs(
                    event.favShow.programmeId, event.favShow.previewUrl, event.favShow.title
                ).toBundle()
            )
            is FavoriteShowsEvents.OnMenuButtonClick -> showPopupMenu(
                requireContext(), event.button, R.menu.menu_fav_show_popup,
                { item ->
                    when (item.itemId) {
                        // Goes back through handleEvent so removal takes the same path as an
                        // adapter event.
                        R.id.action_remove_favorite ->
                            handleEvent(FavoriteShowsEvents.OnRemoveShow(event.favShow))
                        // edit = false makes the dialog start from all channels selected, ignoring
                        // any stored choices.
                        R.id.action_enable_recurring_reminder -> editRecurringReminder(event.favShow, false)
                        // edit = true makes the dialog preload the stored channels, repeats and
                        // prior time.
                        R.id.action_edit_recurring_reminder -> editRecurringReminder(event.favShow, true)
                        R.id.action_disable_recurring_reminder ->
                            handleEvent(FavoriteShowsEvents.OnToggleRecurringReminder(false, event.favShow))
                    }
                    // Every item is reported as consumed, including ids not handled above.
                    true
                },
                menuOps = { menu ->
                    val active = event.favShow.reminder.isActive
                    menu.findItem(R.id.action_enable_recurring_reminder).isVisible = !active
                    menu.findItem(R.id.action_edit_recurring_reminder).isVisible = active
                    menu.findItem(R.id.action_disable_recurring_reminder).isVisible = active
                }
            )
            is FavoriteShowsEvents.OnSubscribeButtonClick -> {
                // Before the subscription data has loaded, the subscribe tap is ignored.
                val subscriptionData = subViewModel.subscriptionData.value ?: return
                // The subscription data crosses to the activity as a JSON string built with Gson.
                SubscriptionActivity.startActivity(
                    requireActivity(), Gson().toJson(subscriptionData).toString(),
                    SubscriptionActivity.REJECTED_TYPE_FAVORITES_LIMIT
                )
            }
            is FavoriteShowsEvents.OnToggleRecurringReminder -> {
                // The view model updates the database on a background coroutine.
                dataModel.handleEvent(event)
                // The row is refreshed right away from the requested state, not after the database
                // write finishes.
                notifyReminderChanged(event.favShow, event.enable)
            }
            is FavoriteShowsEvents.OnSaveReminder -> {
                // Always shown as active afterwards, since a saved reminder is an enabled one.
                dataModel.handleEvent(event)
                notifyReminderChanged(event.favShow, true)
            }
            is FavoriteShowsEvents.OnRemoveShow -> dataModel.handleEvent(event)
        }
    }

    /**
     * The callback captures favShow, so the saved reminder is attached to the show the menu was
     * opened for.
     */
    private fun editRecurringReminder(favShow: FavoriteShow, edit: Boolean) {
        RecurringReminderDialog.showDialog(favShow.programmeId, childFragmentManager, edit) { reminder ->
            saveReminder(favShow, reminder)
        }
    }

    /**
     * The assignment must come first because the view model's saveReminder reads favShow.reminder.
     * It also changes the object inside the current LiveData list in place.
     */
    private fun saveReminder(favShow: FavoriteShow, reminder: FavoriteShow.RecurringReminder) {
        favShow.reminder = reminder
        handleEvent(FavoriteShowsEvents.OnSaveReminder(favShow))
    }

    // the adapter takes the new reminder state as a Boolean payload
    private fun notifyReminderChanged(favShow: FavoriteShow, active: Boolean) {
        // Headers and the footer are skipped by the type check. The index is -1 when the show
        // isn't in the list, for example when the free-user limit cut it off. In that case nothing
        // is notified.
        val position = mAdapter.currentList.indexOfFirst {
            it is Content.MainContent && it.favoriteShow.programmeId == favShow.programmeId
        }
        if (position >= 0) mAdapter.notifyItemChanged(position, active)
    }
}
