package com.evrodex.tvguideengine.domain.domainmodel

/**
 * What the action bar shows for the visible screen
 */
data class ActionBarState(
    var title: String? = null,
    var pageTitle: String? = null,
    var back: Boolean = false,
    var actionBar: Boolean = true,
    var showActionBar: Boolean = true,
    var showTabs: Boolean = false,
    var showBlur: Boolean = false,
    var showMenu: Boolean = false,
    var showMenuButton: Boolean? = null,
    var showFiltersButton: Boolean = false,
    var menuState: MenuState = MenuState(),
    var showLiveIndicator: Boolean = false,
    var animateLiveIndicator: Boolean = false,
    var shouldAnimateLiveIndicator: Boolean = false,
    var liveShow: Show? = null,
    var channel: Channel? = null,
    var primaryColor: String? = null
)
