/*
 * Hosts the app's screens and follows the user's account. onCreate wires the toolbar, the drawer
 * and the NavController, then picks the start destination from the launching intent or the
 * settings, and in those two branches starts following the account. The account observer turns ads
 * on or off: setUpAds builds the interstitial manager, the application-wide native ad dispenser
 * and the banner, or disables and removes them for ad-free accounts. The action bar title,
 * subtitle and menu items follow uiViewModel.visibleContent: each change invalidates the menu, and
 * onPrepareOptionsMenu reads the latest state. Menu actions and results from other activities
 * write preferences or the database and ask the lists to reload through requestDataRefresh.
 */
package com.evrodex.tvguideengine

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.dorvaria.admanager.interstitial.InterstitialAdManager
import com.evrodex.tvguideengine.ads.AdProvider
import com.evrodex.tvguideengine.ads.BannerViewGenerator
import com.evrodex.tvguideengine.ads.FanManagerFactory
import com.evrodex.tvguideengine.ads.NativeAdDispenser
import com.evrodex.tvguideengine.billing.AccountType
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.customlists.ListDBRepository
import com.evrodex.tvguideengine.data.dbmodel.DBList
import com.evrodex.tvguideengine.data.favoriteshows.FavoriteShowsRepository
import com.evrodex.tvguideengine.data.remoteconfig.RemoteConfigRepository
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.domain.domainmodel.FavoriteShow
import com.evrodex.tvguideengine.domain.domainmodel.MenuState
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.notification.NotificationHelper
import com.evrodex.tvguideengine.ui.common.BillingActionsViewModel
import com.evrodex.tvguideengine.ui.common.RatingManager
import com.evrodex.tvguideengine.ui.common.SubscriptionStatusViewModel
import com.evrodex.tvguideengine.ui.common.UiViewModel
import com.evrodex.tvguideengine.ui.customlists.BrowseChannelActivity
import com.evrodex.tvguideengine.ui.dialog.setupAppRatePrompt
import com.evrodex.tvguideengine.ui.dialog.showDarkThemeDialog
import com.evrodex.tvguideengine.ui.dialog.showMyListsDialog
import com.evrodex.tvguideengine.ui.dialog.showOnBoardingDialog
import com.evrodex.tvguideengine.ui.dialog.showPremiumCongratulatingDialog
import com.evrodex.tvguideengine.ui.dialog.showcaseRecurringReminder
import com.evrodex.tvguideengine.ui.dialog.subscriptionInfoDialog
import com.evrodex.tvguideengine.ui.showdetails.ReminderLogic
import com.evrodex.tvguideengine.ui.subscribtion.SubscriptionActivity
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * The app's host: toolbar, navigation drawer and the NavHost of the screens; account state, ads and prompts.
 */
class MainActivity : AppCompatActivity() {

    val uiViewModel: UiViewModel by viewModels()
    val subscriptionStateViewModel: SubscriptionStatusViewModel by viewModels()
    private val billingActionsViewModel: BillingActionsViewModel by viewModels()

    /**
     * True only when R.array.providers holds more than one entry. With a single provider it is
     * false.
     */
    val requireProvider: Boolean get() = resources.getStringArray(R.array.providers).size > 1
    /**
     * True for any country resource other than "usa". The resource is read again on each access.
     */
    val requireRegions: Boolean get() = country != "usa"
    val country: String get() = getString(R.string.country)

    lateinit var navController: NavController
    lateinit var navGraph: NavGraph
    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * Stays null until the first account that is not ad-free. When ads are switched off it is only
     * disabled, so switching back reuses the same manager.
     */
    var interAdManager: InterstitialAdManager? = null
    private lateinit var ratingManager: RatingManager
    /**
     * The id of the previous destination, 0 before the first one. The destination listener uses it
     * to tell a return from the detail screen to home.
     */
    private var lastDestinationId = 0

    /**
     * Kept in a field so that repeated resolveAccountType calls hand LiveData the same observer
     * and owner, which LiveData ignores when already registered. A null account type means it is
     * not known yet and is skipped. Ads are off for premium or remove-ads subscribers.
     */
    private val accountObserver = Observer<AccountType?> { accountType ->
        if (accountType == null) return@Observer
        val premium = subscriptionStateViewModel.isSubscribedToPremium()
        MyPreferenceManager.setPremiumUser(this, premium)
        setUpAds(premium || subscriptionStateViewModel.isSubscribedToRemoveAds())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The cast throws if the layout's nav_host_fragment is not a NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        // The graph is only inflated here. Each branch of the when below sets its start
        // destination before setGraph, and the onboarding branch sets no graph in this method.
        navGraph = navController.navInflater.inflate(R.xml.mobile_navigation)
        // These six destinations count as top level, so they show the drawer button instead of an
        // up arrow.
        appBarConfiguration = AppBarConfiguration(
            setOf(R.id.nav_home, R.id.nav_explore, R.id.nav_favorites, R.id.nav_reminders, R.id.nav_search, R.id.nav_settings),
            findViewById<DrawerLayout>(R.id.drawer_layout)
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        findViewById<NavigationView>(R.id.nav_view).setupWithNavController(navController)
        ratingManager = RatingManager(this)
        // Prompts for a rating only on the step from the detail screen to home. For example,
        // detail → home prompts, but explore → home does not.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.nav_home && lastDestinationId == R.id.nav_detail) {
                ratingManager.promptIfEligible()
            }
            lastDestinationId = destination.id
        }

        observeUi()
        observeAccount()

        // The order of the branches matters. A channel id in the intent wins, even before
        // onboarding is done. Next comes a finished onboarding, and only a first creation shows
        // onboarding. A recreated activity whose onboarding is not done matches no branch.
        val channelId = intent?.getStringExtra("channelId")
        when {
            channelId != null -> {
                // Opens straight at the detail screen, with the channel id as its "channel_id"
                // argument.
                navGraph.startDestination = R.id.nav_detail
                navController.setGraph(navGraph, bundleOf("channel_id" to channelId))
                resolveAccountType()
            }
            MyPreferenceManager.dialogShown(this) -> {
                navGraph.startDestination = homeDestination()
                navController.setGraph(navGraph)
                resolveAccountType()
                // Only on the first creation, so a recreation such as a rotation does not show
                // these dialogs again.
                if (savedInstanceState == null) {
                    setupAppRatePrompt()
                    showDarkThemeDialog(this)
                }
            }
            savedInstanceState == null -> showOnBoardingDialog()
        }
    }

    // The home screen chosen in the settings
    private fun homeDestination() = when (MyPreferenceManager.getHomeTabPos(this)) {
        1 -> R.id.nav_explore
        2 -> R.id.nav_favorites
        3 -> R.id.nav_reminders
        else -> R.id.nav_home
    }

    private fun observeUi() {
        // The title comes from title, else pageTitle; when both are null the old title stays. The
        // subtitle reads "Live: <title>" only while the live indicator is on and a live show is
        // set; otherwise it is cleared.
        uiViewModel.visibleContent.observe(this) { state ->
            (state.title ?: state.pageTitle)?.let { supportActionBar?.title = it }
            supportActionBar?.subtitle =
                if (state.showLiveIndicator && state.liveShow != null) "Live: ${state.liveShow?.title}" else null
            // Makes onPrepareOptionsMenu run again with the new state.
            invalidateOptionsMenu()
        }
        // A null value counts as not loading.
        uiViewModel.isLoading.observe(this) { loading ->
            findViewById<View>(R.id.loadingIndicator).visibility = if (loading == true) View.VISIBLE else View.GONE
        }
    }

    private fun observeAccount() {
        subscriptionStateViewModel.newPurchaseEvent.observe(this) {
            showPremiumCongratulatingDialog()
        }
        subscriptionStateViewModel.notifyAccountOnHold.observe(this) { status ->
            subscriptionInfoDialog(this, status) { billingActionsViewModel.openPlayStoreSubscriptionSettings() }
            // The order id is recorded in the preferences after the dialog is shown.
            MyPreferenceManager.markDialogAsShownForOrderId(this, status.orderId)
        }
    }

    /**
     * Follows the account type: keeps the premium flag of the preferences in step and the ads on or off
     */
    fun resolveAccountType() {
        // Refreshes first and then observes. LiveData delivers the current value to the observer
        // once this activity is started.
        subscriptionStateViewModel.refreshAccountType()
        subscriptionStateViewModel.accountStatus.observe(this, accountObserver)
    }

    /**
     * Builds the ad objects lazily and tears them down again. Because of this it can run on every
     * account update without creating anything twice.
     */
    private fun setUpAds(adFree: Boolean) {
        val application = application as MyApplication
        val adConfig = RemoteConfigRepository.adConfig
        val bannerContainer = findViewById<ViewGroup>(R.id.bannerContainer)
        if (adFree) {
            interAdManager?.isEnabled = false
            // Posts a refresh only when a dispenser existed, so repeated ad-free updates do not
            // reload the lists again.
            if (application.nativeAdDispenser != null) {
                application.nativeAdDispenser = null
                uiViewModel.requestDataRefresh.postValue(false) // the lists drop their native ads
            }
            bannerContainer.removeAllViews()
            bannerContainer.visibility = View.GONE
            return
        }
        // Created once per activity instance from the remote Audience Network and interstitial
        // settings.
        if (interAdManager == null) {
            interAdManager = InterstitialAdManager.newInstance(
                FanManagerFactory(
                    this,
                    adConfig.fanConfig.interPlacementId,
                    adConfig.interstitial.triggerCount,
                    adConfig.interstitial.instantAdDisplaying,
                    adConfig.interstitial.successiveLoading
                ),
                this
            )
        }
        interAdManager?.isEnabled = true
        // The dispenser lives on the application, so it outlives this activity and is created only
        // when absent.
        if (application.nativeAdDispenser == null) {
            application.nativeAdDispenser = NativeAdDispenser(applicationContext, adConfig.fanConfig.nativePlacementId, 3)
                .apply { onAdLoaded { uiViewModel.requestDataRefresh.postValue(false) } } // the lists place the ad
        }
        // The empty-container check keeps repeated account updates from stacking banners. The
        // AdMob generator is handed the container, while the other provider's view is added here.
        if (bannerContainer.childCount == 0 && adConfig.banner.enabled) {
            bannerContainer.visibility = View.VISIBLE
            when (adConfig.banner.provider) {
                AdProvider.ADMOB -> BannerViewGenerator.getAdmobBanner(this, adConfig, bannerContainer)
                else -> bannerContainer.addView(BannerViewGenerator.getFanBanner(this, adConfig))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Without a state every MenuState flag is false. The favorite and reminder items also need
     * both a live show and a channel. For example, with showFavorite false, animateLiveIndicator
     * true and both set, favorite is visible.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val state = uiViewModel.visibleContent.value
        val menuState = state?.menuState ?: MenuState()
        val hasShow = state?.liveShow != null && state.channel != null
        // show details hand their overflow-menu flag (favorite, reminder for the show) over as animateLiveIndicator
        val showOverflow = state?.animateLiveIndicator == true
        menu.findItem(R.id.action_favorite).isVisible = (menuState.showFavorite || showOverflow) && hasShow
        menu.findItem(R.id.action_reminder).isVisible = (menuState.showReminder || showOverflow) && hasShow
        menu.findItem(R.id.action_search).isVisible = menuState.showSearch
        menu.findItem(R.id.action_my_lists).isVisible = menuState.showLists
        menu.findItem(R.id.action_sort).isVisible = menuState.showFilter
        menu.findItem(R.id.action_settings).isVisible = menuState.showSettings
        // The stored sort id may be missing from this menu, so the check is optional.
        menu.findItem(MyPreferenceManager.getSortStatusId(this))?.isChecked = true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_my_lists -> showMyListsDialog()
            // The four sort options persist the choice, check the item and ask the lists to
            // reload.
            R.id.action_filter_provider, R.id.action_filter_a_z, R.id.action_filter_z_a, R.id.action_filter_recent -> {
                MyPreferenceManager.persistSortStatus(item.itemId, this)
                item.isChecked = true
                uiViewModel.requestDataRefresh.postValue(false)
            }
            R.id.action_search -> navController.navigate(R.id.nav_search)
            R.id.action_settings -> navController.navigate(MobileNavigationDirections.actionGoToSettings())
            R.id.action_favorite -> uiViewModel.visibleContent.value?.let { addToFavorites(it) }
            R.id.action_reminder -> uiViewModel.visibleContent.value?.let { setReminder(it) }
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items return true; any other item goes to super.
        return true
    }

    /**
     * Returns silently without a live show or a programme id. The coroutine runs on
     * lifecycleScope, so it stops when the activity is destroyed.
     */
    private fun addToFavorites(state: ActionBarState) {
        val show = state.liveShow ?: return
        val programmeId = show.programmeId ?: return
        lifecycleScope.launch {
            val dao = AppDatabase.getDatabase(this@MainActivity).favoriteShow()
            if (dao.getShowById(programmeId).isNotEmpty()) {
                Toast.makeText(this@MainActivity, "${show.title} is already in your favorites", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // With a limit of 5, a non-premium user with 5 stored favorites is sent to the
            // subscription screen, while one with 4 gets the show added. Premium users skip the
            // limit.
            if (!subscriptionStateViewModel.isSubscribedToPremium() &&
                dao.getAllSync().size >= RemoteConfigRepository.generalConfig.favoriteLimitCount
            ) {
                // The subscription screen opens only once subscription data is loaded; otherwise
                // nothing happens.
                subscriptionStateViewModel.subscriptionData.value?.let {
                    SubscriptionActivity.startActivity(this@MainActivity, Gson().toJson(it), SubscriptionActivity.REJECTED_TYPE_FAVORITES_LIMIT)
                }
                return@launch
            }
            FavoriteShowsRepository(dao, (application as MyApplication).tvGuideWebService)
                .addShow(FavoriteShow(programmeId, show.title, show.image))
            Toast.makeText(this@MainActivity, "${show.title} added to your favorites", Toast.LENGTH_SHORT).show()
            showcaseRecurringReminder(this@MainActivity)
        }
    }

    private fun setReminder(state: ActionBarState) {
        val show = state.liveShow ?: return
        val channel = state.channel ?: return
        // ReminderLogic expects a view. This one is never shown, and its isActivated flag carries
        // whether a reminder is already scheduled for show.paId.
        val button = View(this).apply { isActivated = NotificationHelper.isReminderScheduled(show.paId, this@MainActivity) }
        ReminderLogic.reminderLogic(this, button, show, channel)
    }

    /**
     * On top-level destinations navigateUp opens the drawer; otherwise it goes back, and super
     * handles what it cannot.
     */
    override fun onSupportNavigateUp(): Boolean =
        navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SubscriptionActivity.REQUEST_CODE -> if (resultCode == SubscriptionActivity.RESULT_CODE_SUBSCRIPTION_REQUEST) {
                // Without a sku no billing flow starts.
                val sku = data?.getStringExtra(SubscriptionActivity.KEY_SUB_SKU) ?: return
                (application as MyApplication).billingClientLifecycle.launchBillingFlow(this, sku)
            }
            BrowseChannelActivity.REQUEST_CODE -> if (resultCode == RESULT_OK) {
                // A missing or non-DBList extra ends handling here.
                val list = data?.getSerializableExtra(BrowseChannelActivity.KEY_LIST) as? DBList ?: return
                ListDBRepository.getInstance().addList(list)
                // Only when the saved list is the applied one is it applied again and the lists
                // reloaded with true.
                if (MyPreferenceManager.getAppliedList(this)?.id == list.id) {
                    MyPreferenceManager.applyList(this, list)
                    uiViewModel.requestDataRefresh.postValue(true)
                }
            }
        }
    }
}
