/*
 * Stores and reads the app's user settings, one-time flags, region and provider choices, the
 * applied channel list and cached network responses, all through Android SharedPreferences. Most
 * values go in the "configuration" file that getConfigPref opens. Genre order, billing order ids,
 * theme settings and the two response caches each use their own file. Each setter pairs with a
 * getter on the same key, and getters supply a default when nothing is stored. Writes use apply(),
 * so a read right after a write already sees the new value in memory. The recurring showcase flag
 * and the time system are also held in fields, and their setters clear those fields so the next
 * read reloads from preferences.
 */
package com.evrodex.tvguideengine.helper

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.evrodex.common.CustomEvents
import com.evrodex.common.logD
import com.evrodex.common.logSimpleEvent
import com.evrodex.tvguideengine.MyApplication
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.data.dbmodel.DBList
import com.evrodex.tvguideengine.data.netmodel.ListChannelsResponse
import com.evrodex.tvguideengine.ui.common.SortStatus
import com.evrodex.tvguideengine.ui.common.getEnumToId
import com.evrodex.tvguideengine.ui.common.getIdToEnum
import com.evrodex.twicedialog.dialog.TwiceRateDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * As a Kotlin object there is one instance per process, so the cached fields below are shared by
 * every caller.
 */
object MyPreferenceManager {

    // region CONSTANTS

    private const val KEY_IS_PREMIUM_USER = "is_premium_user"
    private const val KEY_SNACK_TUTORIAL = "snack_bar_tutorial"
    private const val KEY_APP_OPEN_ENABLED = "is_app_open_enabled"
    private const val KEY_INCLUDE_RADIOS = "include_radios"
    private const val KEY_TIME_SYSTEM = "time_system"
    private const val KEY_DENIED_UPDATE_VERSION = "denied_update_version"
    private const val KEY_THEME_DIALOG = "theme_dialog_shown"
    /**
     * Holds the applied DBList as Gson JSON. isListApplied checks only whether this key is
     * present.
     */
    private const val KEY_APPLIED_LIST = "applied_list"
    private const val KEY_INCLUDE_REPEATS = "include_repeats"
    private const val KEY_HOME_TAB = "home_tab"
    private const val KEY_SHOWCASE_RECURRING_DIALOG = "showcase_recurring_dialog"
    // Data caching
    private const val KEY_TIMELINE_DATA = "timeline_data"
    /**
     * Like KEY_TIMELINE_DATA, this is passed to getDataCachingPref as a file name rather than used
     * as a key. Entries inside that file are keyed by the caller's identifier.
     */
    private const val KEY_PRIMETIME_DATA = "primetime_data"
    // Legacy
    private const val KEY_LEGACY_RATE_LOGGED = "legacy_rate_logged"
    private const val KEY_PREF_PROVIDER = "channels_provider"
    private const val KEY_PREF_REGION = "global_region"
    private const val KEY_PREF_BBC_REGION = "bbc_region"
    private const val KEY_PREF_ITV_REGION = "itv_region"
    private const val KEY_PREF_SORT_STATUS = "sort_status"
    private const val KEY_PREF_DIALOG_SHOWN = "dialog_shown"
    private const val KEY_PREF_TOKEN = "api_token"
    private const val KEY_PREF_PRIMETIME_SPOT = "primetime_spot"
    /**
     * Name of the file that getConfigPref opens; most of the keys above are stored there.
     */
    private const val NAME_PREF_CONFIG = "configuration"
    private const val NAME_PREF_GENRE_ORDER = "genre_order_pref"
    private const val NAME_PREF_DATA_CACHING = "data_caching"
    private const val NAME_PREF_BILLING_ORDER_IDS = "billing_order_ids"
    // DATE FORMAT
    private const val DF = "HH:mm"
    // Cache of values
    private var recurringShowcaseDialogShown: Boolean? = null
    /**
     * In-memory copy of the stored time system. Null means it has not been read yet, and
     * persistTimeSystem sets it back to null so that retrieveTimeSystem reloads it.
     */
    private var timeSystem: Int? = null

    fun setIncludeRadios(context: Context, value: Boolean) {
        val editor = getConfigPref(context.applicationContext).edit()
        editor.putBoolean(KEY_INCLUDE_RADIOS, value)
        editor.apply()
    }

    /**
     * Defaults to true, so radios are included until the user switches them off.
     */
    fun includeRadios(context: Context): Boolean {
        return getConfigPref(context.applicationContext)
            .getBoolean(KEY_INCLUDE_RADIOS, true)
    }

    fun setAppOpenEnabled(context: Context, value: Boolean) {
        val editor = getConfigPref(context.applicationContext).edit()
        editor.putBoolean(KEY_APP_OPEN_ENABLED, value)
        editor.apply()
    }

    /**
     * Defaults to false until setAppOpenEnabled stores true.
     */
    fun isAppOpenEnabled(context: Context): Boolean {
        return getConfigPref(context.applicationContext)
            .getBoolean(KEY_APP_OPEN_ENABLED, false)
    }

    fun setPremiumUser(context: Context, value: Boolean) {
        val editor = getConfigPref(context.applicationContext).edit()
        editor.putBoolean(KEY_IS_PREMIUM_USER, value)
        editor.apply()
    }

    fun isPremiumUser(context: Context): Boolean {
        return getConfigPref(context.applicationContext)
            .getBoolean(KEY_IS_PREMIUM_USER, false)
    }

    /**
     * Goes to SharedPreferences only while the field is null. Later calls return the memory copy.
     */
    fun recurringShowcaseDialogShown(context: Context): Boolean {
        if (recurringShowcaseDialogShown == null) {
            recurringShowcaseDialogShown = getConfigPref(context)
                .getBoolean(KEY_SHOWCASE_RECURRING_DIALOG, false)
            logD(this, "recurringShowcase: value returned from disk")
        } else logD(this, "recurringShowcase: value returned from memory")

        return recurringShowcaseDialogShown!!
    }

    fun markRecurringShowcaseDialogAsShown(context: Context) {
        val editor = getConfigPref(context).edit()
        editor.putBoolean(KEY_SHOWCASE_RECURRING_DIALOG, true)
        editor.apply()
        // Clearing the cache instead of setting it to true makes the next read go to preferences.
        // That read already reports true, because apply() updates the in-memory preferences at
        // once.
        recurringShowcaseDialogShown = null
    }

    /**
     * Each billing order id is its own boolean key in a separate file, so an id that was never
     * marked reads false.
     */
    fun dialogShownForOrderId(context: Context, orderId: String): Boolean {
        return context.applicationContext.getSharedPreferences(
            NAME_PREF_BILLING_ORDER_IDS,
            Context.MODE_PRIVATE
        )
            .getBoolean(orderId, false)
    }

    fun markDialogAsShownForOrderId(context: Context, orderId: String) {
        val editor = context.applicationContext.getSharedPreferences(
            NAME_PREF_BILLING_ORDER_IDS,
            Context.MODE_PRIVATE
        ).edit()
        editor.putBoolean(orderId, true)
        editor.apply()
    }

    fun persistHomeTabPos(context: Context, position: Int) {
        val editor = getConfigPref(context.applicationContext).edit()
        editor.putInt(KEY_HOME_TAB, position)
        editor.apply()
    }

    /**
     * Returns position 0 until a tab position has been persisted.
     */
    fun getHomeTabPos(context: Context): Int {
        return getConfigPref(context.applicationContext)
            .getInt(KEY_HOME_TAB, 0)
    }

    fun persistIncludeRepeats(context: Context, include: Boolean) {
        val editor = getConfigPref(context.applicationContext).edit()
        editor.putBoolean(KEY_INCLUDE_REPEATS, include)
        editor.apply()
    }

    /**
     * Defaults to true, matching includeRadios.
     */
    fun includeRepeats(context: Context): Boolean {
        return getConfigPref(context.applicationContext)
            .getBoolean(KEY_INCLUDE_REPEATS, true)
    }

    fun markLegacyRateAsLogged(context: Context) {
        val editor = getConfigPref(context.applicationContext).edit()
        editor.putBoolean(KEY_LEGACY_RATE_LOGGED, true)
        editor.apply()
    }

    fun legacyRateLogged(context: Context): Boolean {
        return getConfigPref(context.applicationContext)
            .getBoolean(KEY_LEGACY_RATE_LOGGED, false)
    }

    /**
     * Reads the preference file owned by TwiceRateDialog. Any stored rating status counts as
     * shown, whatever its value.
     */
    fun legacyRateDialogShown(context: Context): Boolean {
        return context.getSharedPreferences(TwiceRateDialog.KEY_PREF_TWICE_DIALOG, Context.MODE_PRIVATE)
            .getString(
                TwiceRateDialog.KEY_PREF_RATING_STATUS,
                null
            ) != null
    }

    /**
     * Genres that were never persisted all get 100, so they tie with each other when sorted by
     * this value.
     */
    fun retrieveGenreOrder(context: Context, genreKey: String): Int {
        return context.applicationContext
            .getSharedPreferences(NAME_PREF_GENRE_ORDER, Context.MODE_PRIVATE)
            .getInt(genreKey, 100)
    }

    fun persistGenreOrder(context: Context, genreKey: String, position: Int) {
        val editor = context.applicationContext
            .getSharedPreferences(NAME_PREF_GENRE_ORDER, Context.MODE_PRIVATE)
            .edit()
        editor.putInt(genreKey, position)
        editor.apply()
    }

    /**
     * With a null context nothing is written.
     */
    fun persistDeniedUpdateVersion(context: Context?, version: Int) {

        context?.let {
            val editor = getConfigPref(context).edit()
            editor.putInt(KEY_DENIED_UPDATE_VERSION, version)
            editor.apply()
        }

    }

    /**
     * Returns -1 both when no version was stored and when the context is null.
     */
    fun retrieveDeniedUpdateVersion(context: Context?): Int {

        return context?.let {
            getConfigPref(context).getInt(KEY_DENIED_UPDATE_VERSION, -1)
        } ?: -1
    }

    fun persistTimeSystem(context: Context?, timeSystem: Int) {

        context?.let {

            // Reset before the write so that an old cached value cannot outlive the change.
            MyPreferenceManager.timeSystem = null

            // After the write, the event is logged through MyApplication. The application context
            // must be that class, or the cast throws ClassCastException.
            val editor = getConfigPref(context).edit()
            editor.putInt(KEY_TIME_SYSTEM, timeSystem)
            editor.apply()

            (context.applicationContext as MyApplication).firebaseAnalytics.logSimpleEvent(
                CustomEvents.CHANGE_TIME_FORMAT,
                timeSystem.toString()
            )
        } ?: return

    }

    fun retrieveTimeSystem(context: Context?): Int {

        // A null context returns 12 without reading or filling the cache. Otherwise the first call
        // loads the stored value (default 12), and later calls reuse it until persistTimeSystem
        // clears it.
        return context?.let {

            if (timeSystem == null) {
                timeSystem = getConfigPref(context).getInt(KEY_TIME_SYSTEM, 12)
            }

            timeSystem!!

        } ?: 12

    }

    /**
     * A null context leaves the stored list untouched.
     */
    fun clearAppliedList(context: Context?) {

        context?.let {
            val editor = getConfigPref(context.applicationContext).edit()
            editor.remove(KEY_APPLIED_LIST)
            editor.apply()
        } ?: return

    }

    fun applyList(context: Context, list: DBList) {

        // If Gson throws, the method returns before editing, so any previously applied list stays
        // in place.
        val listJson = try {
            Gson().toJson(list)
        } catch (e: Exception) {
            null
        } ?: let {
            return
        }

        val editor = getConfigPref(context.applicationContext).edit()
        editor.putString(KEY_APPLIED_LIST, listJson)
        editor.apply()
    }

    /**
     * Only checks that a string is stored. It can therefore be true while getAppliedList returns
     * null for JSON that does not parse into DBList.
     */
    fun isListApplied(context: Context?): Boolean {

        return context?.let {
            getConfigPref(context.applicationContext).getString(
                KEY_APPLIED_LIST,
                null
            ) != null
        } ?: false

    }

    /**
     * Returns null when nothing is stored or when the stored JSON fails to parse.
     */
    fun getAppliedList(context: Context): DBList? {

        val listJsonString =
            getConfigPref(context.applicationContext).getString(KEY_APPLIED_LIST, null)
                ?: return null

        return try {
            Gson().fromJson(listJsonString, DBList::class.java)
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Yields an empty list for a null context, for no applied list, or for a list whose
     * channelNames is null.
     */
    fun getAppliedListChannelsNameList(context: Context?): List<String> {

        return context?.let {
            getAppliedList(context)?.channelNames?.map { it.name } ?: emptyList()
        } ?: emptyList()

    }

    /**
     * Builds a JSON-style array of quoted channel names by hand. For names A, B and C it adds
     * ["A", first, then "B", in the middle, then "C"] last, giving ["A","B","C"]. One name gives
     * ["A"], and a missing or empty list returns "[]".
     */
    fun getAppliedListChannelsString(context: Context): String {

        val channels = getAppliedList(context)?.channelNames?.takeIf { it.isNotEmpty() } ?: return "[]"

        var result = ""
        for (i in 0 until channels.size) {

            // A single name needs its own branch: the first-element branch adds only the opening
            // bracket and the last-element branch only the closing one.
            if (channels.size == 1)
                result = "[\"${channels[i].name}\"]"
            else {

                if (i == 0) result += "[\"${channels[i].name}\","
                else {
                    result += if (i < channels.size - 1)
                        "\"${channels[i].name}\","
                    else
                        "\"${channels[i].name}\"]"
                }

            }

        }

        return result
    }


    /**
     * False until markTutorialSnackBarAsShown has run once.
     */
    fun tutorialSnackShown(context: Context): Boolean {
        return getConfigPref(context.applicationContext)
            .getBoolean(KEY_SNACK_TUTORIAL, false)
    }

    fun markTutorialSnackBarAsShown(context: Context) {
        val editor = getConfigPref(context.applicationContext).edit()
        editor.putBoolean(KEY_SNACK_TUTORIAL, true)
        editor.apply()
    }

    fun markDarkThemeDialogAsShown(context: Context) {
        val editor = getConfigPref(context.applicationContext).edit()
        editor.putBoolean(KEY_THEME_DIALOG, true)
        editor.apply()
    }

    fun darkThemeDialogShown(context: Context): Boolean {
        return getConfigPref(context)
            .getBoolean(KEY_THEME_DIALOG, false)
    }

    /**
     * Writes to the default SharedPreferences, not to the configuration file. When
     * isDefaultSystemTheme accepts the state, only auto_theme is set to true and enable_dark_mode
     * keeps its old value. MODE_NIGHT_YES stores dark on and any other state stores dark off, both
     * with auto_theme false.
     */
    fun persistDarkModePref(context: Context, state: Int) {

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        if (isDefaultSystemTheme(state)) {
            val editor = sharedPrefs.edit()
            editor.putBoolean("auto_theme", true)
            editor.apply()
        } else if (state == AppCompatDelegate.MODE_NIGHT_YES) {
            val editor = sharedPrefs.edit()
            editor.putBoolean("auto_theme", false)
            editor.putBoolean("enable_dark_mode", true)
            editor.apply()
        } else {
            val editor = sharedPrefs.edit()
            editor.putBoolean("auto_theme", false)
            editor.putBoolean("enable_dark_mode", false)
            editor.apply()
        }

    }

    /**
     * auto_theme is checked first, so while it is true the stored dark flag is ignored and
     * defaultSystemTheme decides. Otherwise an unset enable_dark_mode falls back to the
     * enableDarkThemeByDefault resource.
     */
    fun getDarkModePref(context: Context): Int {

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        return when {
            sharedPrefs.getBoolean(
                "auto_theme",
                false
            ) -> defaultSystemTheme()
            sharedPrefs.getBoolean(
                "enable_dark_mode",
                context.resources.getBoolean(R.bool.enableDarkThemeByDefault)
            ) -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_NO
        }
    }

    /**
     * Uses its own key, separate from the dark theme dialog flag.
     */
    fun dialogShown(context: Context): Boolean {
        return getConfigPref(context).getBoolean(KEY_PREF_DIALOG_SHOWN, false)
    }

    fun markDialogAsShown(context: Context) {
        Log.d("MyPreferenceManager", "markDialogAsShown")
        val editor = getConfigPref(context).edit()
        editor.putBoolean(KEY_PREF_DIALOG_SHOWN, true)
        editor.apply()
    }

    /**
     * Defaults to the second entry of the providers array. The Elvis repeats that default because
     * getString returns a nullable type in Kotlin.
     */
    fun getProvider(context: Context): String {
        return getConfigPref(context)
            .getString(
                KEY_PREF_PROVIDER,
                context.resources.getStringArray(R.array.providers)[1]
            )
            ?: context.resources.getStringArray(R.array.providers)[1]
    }

    fun persistProvider(provider: String, context: Context) {
        val editor = getConfigPref(context).edit()
        editor.putString(KEY_PREF_PROVIDER, provider)
        editor.apply()
    }

    /**
     * Formats the region filter according to the country resource. For "uk" it joins the BBC and
     * ITV regions as two quoted values, e.g. "A","B". "usa" gives an empty string. Any other
     * country gives the single stored region in quotes, defaulting to the first entry of the
     * regions array.
     */
    fun getRegions(context: Context): String {

        return when (context.resources.getString(R.string.country)) {

            "uk" -> {
                "\"${getBbcRegion(context)}\",\"${getItvRegion(context)}\""
            }
            "usa" -> ""
            else -> {
                "\"${
                    getConfigPref(context)
                        .getString(
                            KEY_PREF_REGION,
                            context.resources.getStringArray(R.array.regions)[0]
                        )
                }\""
            }
        }
    }

    /**
     * Uses the same default as the last branch of getRegions: the first entry of the regions
     * array.
     */
    fun getRegion(context: Context): String {
        return getConfigPref(context)
            .getString(
                KEY_PREF_REGION,
                context.resources.getStringArray(R.array.regions)[0]
            )
            ?: context.resources.getStringArray(R.array.regions)[0]
    }

    fun persistRegion(region: String, context: Context) {
        val editor = getConfigPref(context).edit()
        editor.putString(KEY_PREF_REGION, region)
        editor.apply()
    }

    /**
     * Defaults to the first entry of bbc_regions when nothing is stored.
     */
    fun getBbcRegion(context: Context): String {
        return getConfigPref(context)
            .getString(
                KEY_PREF_BBC_REGION,
                context.resources.getStringArray(R.array.bbc_regions)[0]
            )
            ?: context.resources.getStringArray(R.array.bbc_regions)[0]
    }

    fun persistBbcRegion(bbcRegion: String, context: Context) {
        val editor = getConfigPref(context).edit()
        editor.putString(KEY_PREF_BBC_REGION, bbcRegion)
        editor.apply()
    }

    /**
     * Defaults to the first entry of itv_regions when nothing is stored.
     */
    fun getItvRegion(context: Context): String {
        return getConfigPref(context)
            .getString(
                KEY_PREF_ITV_REGION,
                context.resources.getStringArray(R.array.itv_regions)[0]
            )
            ?: context.resources.getStringArray(R.array.itv_regions)[0]
    }

    fun persistItvRegion(itvRegion: String, context: Context) {
        val editor = getConfigPref(context).edit()
        editor.putString(KEY_PREF_ITV_REGION, itvRegion)
        editor.apply()
    }

    /**
     * The sort status is stored by enum constant name and turned into an id through getEnumToId.
     * valueOf throws IllegalArgumentException if the stored name matches no SortStatus constant.
     */
    fun getSortStatusId(context: Context): Int {
        return getEnumToId(
            SortStatus.valueOf(
                getConfigPref(context)
                    .getString(
                        KEY_PREF_SORT_STATUS,
                        SortStatus.SORT_PROVIDER_POS.name
                    )
                    ?: SortStatus.SORT_PROVIDER_POS.name
            )
        )
    }

    fun getSortStatus(context: Context): SortStatus {
        return SortStatus.valueOf(
            getConfigPref(context)
                .getString(
                    KEY_PREF_SORT_STATUS,
                    SortStatus.SORT_PROVIDER_POS.name
                )
                ?:
                SortStatus.SORT_PROVIDER_POS.name
        )
    }

    /**
     * Stores the name of the constant that getIdToEnum maps the id to. Renaming a SortStatus
     * constant therefore makes values already saved fail in valueOf.
     */
    fun persistSortStatus(id: Int, context: Context) {
        val editor = getConfigPref(context).edit()
        editor.putString(KEY_PREF_SORT_STATUS, getIdToEnum(id).name)
        editor.apply()
    }

    fun getAccessToken(context: Context): String {
        return getConfigPref(context)
            .getString(KEY_PREF_TOKEN, "")
            ?: ""
    }

    fun persistAccessToken(token: String, context: Context) {
        val editor = getConfigPref(context).edit()
        editor.putString(KEY_PREF_TOKEN, token)
        editor.apply()
    }

    /**
     * Both times are stored as one string joined by "|", so neither may contain "|". They must
     * also be in HH:mm form, since both getters parse them with that pattern.
     */
    fun persistPrimeTimeSpot(context: Context, startTime: String, endTime: String) {
        val dataInput = "$startTime|$endTime"
        val editor = getConfigPref(context).edit()
        editor.putString(KEY_PREF_PRIMETIME_SPOT, dataInput)
        editor.apply()
    }

    /**
     * Splits the stored value back at "|". With the default "21:00|22:00" this yields ("21:00",
     * "22:00").
     */
    private fun getPrimeTimeSpot(context: Context): Pair<String, String> {
        val dataOutput = getConfigPref(context)
            .getString(KEY_PREF_PRIMETIME_SPOT, "21:00|22:00")
            ?: "21:00|22:00"
        val times = dataOutput.split("|")
        return Pair(times[0], times[1])
    }

    /**
     * Modifies the caller's Date in place. It is first set to the start time and formatted, then
     * set to the end time, so afterwards it holds the end time. For a spot of 21:00|22:00 the
     * strings come from the given day at 21:00:00 and at 22:00:00. Only hours and minutes are
     * copied from the parsed times.
     */
    fun getPrimeTimeIsoStrings(context: Context, date: Date): Pair<String, String> {

        val simpleDateFormat = SimpleDateFormat(DF, Locale.UK)
        val primeTimeDates = getPrimeTimeSpot(context)
        val startDate = simpleDateFormat.parse(primeTimeDates.first)
        val endDate = simpleDateFormat.parse(primeTimeDates.second)

        date.let {
            it.hours = startDate!!.hours
            it.minutes = startDate.minutes
            it.seconds = 0
        }
        val startIso = DateHelper.toIsoString(date)
        date.let {
            it.hours = endDate!!.hours
            it.minutes = endDate.minutes
            it.seconds = 0
        }
        val endIso = DateHelper.toIsoString(date)

        return Pair(startIso, endIso)

    }

    /**
     * Returns the parsed times as they are. Their date fields hold the formatter's default day, so
     * only hours and minutes carry the stored value.
     */
    fun getPrimeTimeDates(context: Context): Pair<Date, Date> {

        val simpleDateFormat = SimpleDateFormat(DF, Locale.UK)

        val primeTimeDates = getPrimeTimeSpot(context)

        val startDate = simpleDateFormat.parse(primeTimeDates.first)
        val endDate = simpleDateFormat.parse(primeTimeDates.second)

        return Pair(startDate, endDate)
    }

    /**
     * Always goes through the application context, so every caller reaches the same file whichever
     * Context it passes.
     */
    private fun getConfigPref(context: Context): SharedPreferences {
        return context.applicationContext
            .getSharedPreferences(NAME_PREF_CONFIG, Context.MODE_PRIVATE)
    }

    /**
     * dataType is the file name, so each kind of cached data gets its own file and identifiers
     * need to be unique only within that kind.
     */
    private fun getDataCachingPref(context: Context, dataType: String): SharedPreferences {
        return context.applicationContext
            .getSharedPreferences(dataType, Context.MODE_PRIVATE)
    }

    /**
     * If serialisation fails it returns without writing, leaving any earlier entry for the
     * identifier in place.
     */
    fun cacheTimelineData(context: Context, identifier: String, data: ListChannelsResponse) {

        val mData = try {
            Gson().toJson(data).toString()
        } catch (e: Exception) { null } ?: return

        val editor = getDataCachingPref(context, KEY_TIMELINE_DATA).edit()

        editor.putString(identifier, mData)
        editor.apply()
    }

    /**
     * Returns null for a missing identifier, for a stored empty string, or for JSON that Gson
     * cannot parse into ListChannelsResponse.
     */
    fun retrieveCachedTimelineData(context: Context, identifier: String): ListChannelsResponse? {

        val dataCaching = getDataCachingPref(context, KEY_TIMELINE_DATA)

        if (!dataCaching.contains(identifier)) return null

        val mDataStr = dataCaching.getString(identifier, "") ?: ""

        return try {
            if (mDataStr != "") Gson().fromJson(
                mDataStr,
                ListChannelsResponse::class.java
            )
            else null
        } catch (e: Exception) { null }
    }

    /**
     * Works like cacheTimelineData but writes to the primetime file, so one identifier can hold
     * different data in each cache.
     */
    fun cachePrimetimeData(context: Context, identifier: String, data: ListChannelsResponse) {

        val mData = try {
            Gson().toJson(data).toString()
        } catch (e: Exception) { null } ?: return

        val editor = getDataCachingPref(context, KEY_PRIMETIME_DATA).edit()

        editor.putString(identifier, mData)
        editor.apply()
    }

    /**
     * Mirrors retrieveCachedTimelineData on the primetime file, with the same null cases.
     */
    fun retrieveCachedPrimetimeData(context: Context, identifier: String): ListChannelsResponse? {

        val dataCaching = getDataCachingPref(context, KEY_PRIMETIME_DATA)

        if (!dataCaching.contains(identifier)) return null

        val mDataStr = dataCaching.getString(identifier, "") ?: ""

        return try {
            if (mDataStr != "") Gson().fromJson(
                mDataStr,
                ListChannelsResponse::class.java
            )
            else null
        } catch (e: Exception) { null }

    }

}
