/*
 * Analytics event names grouped by feature: navigation, lists, sharing and rating, settings,
 * subscriptions, reminders and ads. Only the string value would be sent as the event type. The
 * constant names and their values do not always match word for word, so a value cannot be rebuilt
 * from a constant's name.
 */
package com.evrodex.common

object CustomEvents {
    // open actions
    const val OPEN_TIMELINE = "open_timeline"
    const val OPEN_EXPLORE = "open_explore"
    const val OPEN_REMINDERS = "open_reminders"
    const val OPEN_LIVE_NOW = "open_live_now"
    const val OPEN_PRIMETIME = "open_primetime"
    const val OPEN_LISTS_DIALOG = "open_lists_dialog"

    const val OPEN_SHOW_DETAILS = "open_show_details"
    const val OPEN_SHOW_DETAILS_DIALOG = "open_show_details_dialog"

    const val OPEN_CATEGORY_DETAILS = "open_category_details"
    const val CLOSE_SHOW_DETAILS = "close_show_details"

    const val CREATE_NEW_CHANNEL_LIST = "create_new_channel_list"
    /**
     * The name APPLY_LIST stands for the value apply_channel_list.
     */
    const val APPLY_LIST = "apply_channel_list"
    /**
     * The value is used exactly as written here. Renaming the constant does not change what is
     * reported, but editing the string does.
     */
    const val CLICK_MANGE_LIST_BUTTON = "click_manage_lis_button"
    const val SHARE_SHOW = "share_show"

    const val TELL_A_FRIEND = "tell_a_friend"
    const val LEGACY_APP_RATE = "legacy_app_rate"
    const val SHOW_RATE_DIALOG = "show_rate_dialog"

    const val SHOW_GOOGLE_RATING_FLOW = "show_google_rating_flow"
    const val FLEXIBLE_UPDATE_ACTION = "flexible_update_action"

    const val CHANGE_TIME_FORMAT = "change_time_format"
    const val CHANGE_THEME_MODE = "change_theme_mode"
    const val RATE_THE_APP = "rate_the_app"

    // subscription
    const val CONSULT_SUBSCRIPTION_PLANS = "consult_subscription_plans"
    const val MANAGE_SUBSCRIPTIONS = "manage_subscriptions"
    const val CLOSE_SUBSCRIPTION_PLANS = "close_subscription_plans"
    const val SUBSCRIBE = "subscribe"
    const val SELECT_PROVIDER = "select_provider"
    const val OPEN_WITH_PROVIDER = "open_with_provider"

    // reminders
    const val SET_REMINDER = "set_reminder"

    // ads
    const val NATIVE_AD_CLICK = "native_ad_click"
    /**
     * INTER_AD_CLICK stands for the longer value interstitial_ad_click.
     */
    const val INTER_AD_CLICK = "interstitial_ad_click"


}
