/*
 * Sets up app-wide services when the process starts: night mode, the app-open ad, messaging,
 * analytics, the repositories, ad networks and the two notification channels. It also holds the
 * API access token, whose state lives in tokenSynchronized. That state is null when no token is
 * known and none is being fetched, Synchronizing while a fetch runs, and Success or Failure when
 * the fetch ends. resolveToken runs once in onCreate and tries the token cached in preferences
 * first. Otherwise updateToken signs in anonymously and synchronizeToken reads the token from the
 * realtime database. getToken lets callers suspend until a result is posted.
 */
package com.evrodex.tvguideengine

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryPerformance
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.messaging.FirebaseMessaging
import com.evrodex.common.CLOUD_MESSAGING_TOPIC_GENERAL
import com.evrodex.common.CustomEvents
import com.evrodex.common.getVersionInfo
import com.evrodex.common.logD
import com.evrodex.common.logEvent
import com.evrodex.common.logNoParamsEvent
import com.evrodex.tvguideengine.ads.AppOpenManagerFactory
import com.evrodex.tvguideengine.ads.NativeAdDispenser
import com.evrodex.tvguideengine.ads.NativeAdmobAdDispenser
import com.evrodex.tvguideengine.billing.BillingClientLifecycle
import com.evrodex.tvguideengine.data.AppDatabase
import com.evrodex.tvguideengine.data.SubscriptionStatusRepository
import com.evrodex.tvguideengine.data.TvGuideRepository
import com.evrodex.tvguideengine.data.TvGuideService
import com.evrodex.tvguideengine.data.remoteconfig.RemoteConfigRepository
import com.evrodex.tvguideengine.data.customlists.ListDBRepository
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.dorvaria.admanager.appopen.AppOpenAdManager
import com.dorvaria.admanager.appopen.ShowAdStrategy
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class MyApplication : Application() {

    /**
     * The states that tokenSynchronized passes through; a null value in the LiveData is the idle
     * state that sits beside these three.
     */
    sealed class TokenResult {
        class Success(val freshToken: String) : TokenResult()
        object Synchronizing : TokenResult()
        class Failure(val err: DatabaseError) : TokenResult()
    }

    /**
     * Built on first access, which is the TvGuideRepository.initialize call in onCreate. The
     * response cache holds 20 * 1024 * 1024 = 20,971,520 bytes in cacheDir, and every request
     * passes through VersionHeadersInterceptor with this package's info.
     */
    internal val tvGuideWebService: TvGuideService by lazy {
        val cacheSize = 20 * 1024 * 1024
        val cache = Cache(cacheDir, cacheSize.toLong())
        val info = packageManager.getPackageInfo(packageName, 0)

        val client = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(VersionHeadersInterceptor(info))
                .cache(cache)
                .build()

        Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build().create(TvGuideService::class.java)
    }

    /**
     * Written with value (main thread only) in resolveToken and synchronizeToken, and with
     * postValue from callbacks; invalidateToken resets it to null so the next getToken starts a
     * new fetch.
     */
    internal val tokenSynchronized = MutableLiveData<TokenResult>(null)
    private lateinit var auth: FirebaseAuth

    val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(applicationContext) }

    /**
     * Calls getInstance again on each read, passing the billing lifecycle, the Room subscription
     * DAO and Firestore.
     */
    val subscriptionRepository
        get() = SubscriptionStatusRepository.getInstance(
                billingClientLifecycle,
                AppDatabase.getDatabase(this).subscriptionStatus(),
                FirebaseFirestore.getInstance()
        )

    val billingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this)

    /**
     * Clearing both the repository token and the state makes the next getToken see a non-Success,
     * non-Synchronizing value and call updateToken.
     */
    fun invalidateToken() {
        TvGuideRepository.getInstance().invalidateAccessToken()
        tokenSynchronized.value = null
    }

    // Returns the synchronized token, waiting for synchronization if needed
    suspend fun getToken(): String {
        // Fast path: a posted Success is returned without suspending.
        if (tokenSynchronized.value is TokenResult.Success) {
            return (tokenSynchronized.value as TokenResult.Success).freshToken
        }
        // observeForever and setValue require the main thread, so getToken must be resumed on it;
        // a fetch is only started when none is already running, so concurrent callers share one
        // request.
        return suspendCancellableCoroutine { continuation ->
            if (tokenSynchronized.value != TokenResult.Synchronizing) {
                updateToken()
            }
            // The reference is filled before observeForever because LiveData hands its current
            // value to a new observer at once, and the observer is given the reference so it can
            // reach itself on that first delivery.
            val observerRef = AtomicReference<Observer<TokenResult>?>(null)
            val observer: Observer<TokenResult> =
                TokenResultObserver(continuation, observerRef, this)
            observerRef.set(observer)
            tokenSynchronized.observeForever(observer)
        }
    }

    var nativeAdDispenser: NativeAdDispenser? = null

    var nativeAdmobDispenser: NativeAdmobAdDispenser? = null

    /**
     * Nullable here but always assigned in onCreate; the two lateinit ids below are derived from
     * it.
     */
    var channelId: String? = null
    lateinit var reminderChannelId: String
    lateinit var generalChannelId: String

    /**
     * Only assigned when prepareAndShowAppOpenAd decides to show ads, so it must not be read
     * outside that branch.
     */
    private lateinit var appOpenAdManager: AppOpenAdManager

    override fun onCreate() {
        // Applied before super.onCreate so the stored dark-mode choice is in place before any
        // activity is created.
        AppCompatDelegate.setDefaultNightMode(MyPreferenceManager.getDarkModePref(this))

        super.onCreate()

        prepareAndShowAppOpenAd()

        FirebaseMessaging.getInstance().subscribeToTopic(CLOUD_MESSAGING_TOPIC_GENERAL)
        handleInAppMessaging()

        FlurryAgent.Builder()
                .withDataSaleOptOut(false)
                .withCaptureUncaughtExceptions(true)
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.VERBOSE)
                .withPerformanceMetrics(FlurryPerformance.ALL)
                .build(this, "YOUR_FLURRY_API_KEY")


        // Touching tvGuideWebService here builds the Retrofit client, so the repository is ready
        // before resolveToken hands it a token.
        TvGuideRepository.initialize(tvGuideWebService)
        ListDBRepository.initialize(AppDatabase.getDatabase(this).listDao())
        FirebaseApp.initializeApp(this)
        // auth must be set before resolveToken, because authenticate and updateToken read it.
        auth = FirebaseAuth.getInstance()
        AudienceNetworkAds.initialize(this)
        AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE)
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH")
        // Firebase only accepts this setting before the database instance is used in any other
        // way, which is why it comes before resolveToken's getReference.
        FirebaseDatabase.getInstance().setPersistenceEnabled(false)

        resolveToken()

        // Lower-cases the app name and strips spaces; for example the package com.example.app with
        // the name "TV Guide" gives com.example.app-tvguide, and the two derived ids add
        // -reminders and -general to it.
        channelId = packageName + "-" + getString(R.string.app_name).toLowerCase(Locale.getDefault()).replace(" ", "")
        reminderChannelId = channelId + "-reminders"
        generalChannelId = channelId + "-general"

        // Notification channels only exist from Android O on; older versions use the
        // per-notification settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val att = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            val uri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // Delete default channel
            mNotificationManager.deleteNotificationChannel(channelId)

            // Create general channel
            var name: CharSequence =
                    getString(R.string.general_notification_channel)
            // The general channel uses default importance, while reminders below use high
            // importance so they can appear as heads-up alerts.
            var importance = NotificationManager.IMPORTANCE_DEFAULT

            // Creating a channel whose id already exists only updates its name and description;
            // sound, vibration and lights are kept from the first creation.
            var mChannel = NotificationChannel(generalChannelId, name, importance)
            mChannel.enableVibration(true)
            mChannel.setSound(uri, att)
            mChannel.setShowBadge(true)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.parseColor("#e8334a")
            mChannel.description = "General notification channel"
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager.createNotificationChannel(mChannel)


            // Create reminders channel
            name = getString(R.string.reminders_channel_name)
            importance = NotificationManager.IMPORTANCE_HIGH

            mChannel = NotificationChannel(reminderChannelId, name,
                    importance)
            mChannel.enableVibration(true)
            mChannel.setSound(uri, att)
            mChannel.setShowBadge(true)
            mChannel.enableLights(true)
            mChannel.lightColor = Color.parseColor("#e8334a")
            mChannel.description = "Notification channel for reminders"
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager.createNotificationChannel(mChannel)
        }

    }

    /**
     * Shows app-open ads only on hot starts, with a one-second delay configured for cold starts,
     * and only when remote config enables them, the user is not premium and dialogShown is true.
     */
    private fun prepareAndShowAppOpenAd()
    {
        val remoteConfig = RemoteConfigRepository
        Log.d("MyApplication:", "admobConfig: ${remoteConfig.adConfig.adMobConfig}")
        Log.d("MyApplication:", "appOpenConfig: ${remoteConfig.adConfig.appOpen}")
        if(remoteConfig.adConfig.appOpen.enabled && !MyPreferenceManager.isPremiumUser(this) && MyPreferenceManager.dialogShown(this)) {
            appOpenAdManager =
                AppOpenAdManager.create(
                    applicationContext as Application,
                    AppOpenManagerFactory(
                        showAdStrategy = ShowAdStrategy.OnHotStartOnly,
                        coldStartPostDelayMillis = 1000L,
                        appOpenId = remoteConfig.adConfig.adMobConfig.appOpenUnitId))
            // The same conditions are checked again at show time, because premium status or the
            // dialog flag can change after startup.
            appOpenAdManager.conditionalShowing {
                !MyPreferenceManager.isPremiumUser(this) && MyPreferenceManager.dialogShown(this)
            }
        }
    }

    /**
     * The state is set to Synchronizing synchronously first, so a getToken call arriving before
     * the post does not start a second fetch.
     */
    private fun resolveToken() {
        tokenSynchronized.value = TokenResult.Synchronizing
        val token = MyPreferenceManager.getAccessToken(this)
        // On a cached token, sign-in is started without waiting for it, and Success is posted
        // straight away.
        if (isTokenValid(token)) {
            authenticate()
            TvGuideRepository.getInstance().setAccessToken(token)
            tokenSynchronized.postValue(TokenResult.Success(token))
        } else {
            // The empty string is written back before a fresh fetch, so an unusable value is not
            // kept.
            MyPreferenceManager.persistAccessToken("", this)
            updateToken()
        }
    }

    /**
     * Only emptiness is checked; a non-empty cached token is accepted without any expiry test.
     */
    private fun isTokenValid(token: String) = token.isNotEmpty().also { isValid ->
        logD("resolveToken: cached token is valid: $isValid")
    }

    private fun authenticate() {
        if (auth.currentUser == null) {
            auth.signInAnonymously()
        }
    }

    /**
     * Signs in anonymously first if needed. A failed sign-in is wrapped with
     * DatabaseError.fromException so it fits TokenResult.Failure, and a toast is shown to the
     * user.
     */
    private fun updateToken() {
        if (auth.currentUser == null) {
            auth.signInAnonymously().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    synchronizeToken()
                } else {
                    tokenSynchronized.postValue(TokenResult.Failure(DatabaseError.fromException(task.exception)))
                    Toast.makeText(this@MyApplication, "Something went wrong, try again later", Toast.LENGTH_LONG).show()
                }
            }
        } else {
            synchronizeToken()
        }
    }

    private fun synchronizeToken() {
        logD("resolveToken: synchronizing token from network")

        // Read token from database and put to repository
        tokenSynchronized.value = TokenResult.Synchronizing
        // Reads the value at config/apiToken once instead of keeping a listener, so later changes
        // on the server are not seen until the next fetch.
        FirebaseDatabase.getInstance().getReference("config/apiToken").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                tokenSynchronized.postValue(TokenResult.Failure(error))
                logD("resolveToken: synchronizing token failed -> ${error.message}")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing or non-string value makes the cast throw and yields an empty token.
                // That empty token is still posted as Success and persisted, so on the next start
                // isTokenValid rejects it and a refetch begins.
                val token: String = try {
                    snapshot.value as String
                } catch (e: Exception) {
                    ""
                }
                logD("resolveToken: synchronizing token succeeded !")

                // The repository and preferences are updated before Success is posted, so
                // observers woken by the post already find the token in place.
                TvGuideRepository.getInstance().setAccessToken(token)
                MyPreferenceManager.persistAccessToken(token, this@MyApplication)
                tokenSynchronized.postValue(TokenResult.Success(token))
            }

        })
    }

    /**
     * Logs analytics events for rating-related in-app messages: an impression whose data carries
     * dialog_type rating, and a click whose action path is /rate.
     */
    private fun handleInAppMessaging() {
        FirebaseInAppMessaging.getInstance()
            .addImpressionListener { inAppMessage ->
                val customData: Map<String, String>? = inAppMessage.data
                Log.d("InAppMessaging", "Dialog Impression triggered")
                if (customData?.get("dialog_type") == "rating") {
                    FirebaseAnalytics.getInstance(this).logNoParamsEvent(CustomEvents.SHOW_RATE_DIALOG)
                    Log.d("InAppMessaging", "Rate dialog shown")
                }
            }

        FirebaseInAppMessaging.getInstance().addClickListener(object: FirebaseInAppMessagingClickListener {
            override fun messageClicked(message: InAppMessage, action: Action) {
                Log.d("InAppMessaging", "Action triggered")
                // Any exception during parsing gives a null Uri, which makes the path check below
                // false and skips the event.
                val actionUri = try {
                    Log.d("InAppMessaging", "Url parsed successfully")
                    Uri.parse(action.actionUrl)
                }
                catch (e: Exception) {
                    Log.d("InAppMessaging", "Url parse error")
                    null
                }
                if (actionUri?.path == "/rate") {
                    Log.d("InAppMessaging", "Rate dialog action")
                    // The version pair may be null, and each missing part is logged as an empty
                    // string.
                    val versionMetadata = applicationContext.getVersionInfo()
                    FirebaseAnalytics.getInstance(this@MyApplication).logEvent(
                        CustomEvents.RATE_THE_APP,
                        Pair("app_version_name", versionMetadata?.first.orEmpty()),
                        Pair("app_version_code", versionMetadata?.second?.toString().orEmpty()),
                    )
                }
            }

        })
    }
}
