package com.evrodex.tvguideengine.domain.domainmodel

/**
 * Which items of the action bar menu are visible
 */
data class MenuState(
    var showSearch: Boolean = false,
    var showFilter: Boolean = false,
    var showLists: Boolean = false,
    var showRegion: Boolean = false,
    var showBbcRegion: Boolean = false,
    var showItvRegion: Boolean = false,
    var showSettings: Boolean = false,
    var showFavorite: Boolean = false,
    var showShare: Boolean = false,
    var showReminder: Boolean = false
)
