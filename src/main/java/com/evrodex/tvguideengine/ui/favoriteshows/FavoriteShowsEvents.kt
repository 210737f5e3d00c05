/*
 * User actions on the favourite shows screen, passed as one type to the adapter's callback; the
 * adapter itself sends menu, show click and subscribe events.
 */
package com.evrodex.tvguideengine.ui.favoriteshows

import android.view.View

import com.evrodex.tvguideengine.domain.domainmodel.FavoriteShow

sealed class FavoriteShowsEvents{
    class OnMenuButtonClick(val favShow: FavoriteShow, val button: View):FavoriteShowsEvents()
    class OnRemoveShow(val show:FavoriteShow):FavoriteShowsEvents()
    class OnFavoriteShowClick(val favShow: FavoriteShow):FavoriteShowsEvents()
    class OnToggleRecurringReminder(val enable:Boolean, val favShow: FavoriteShow):FavoriteShowsEvents()
    class OnSaveReminder(val favShow: FavoriteShow):FavoriteShowsEvents()
    /**
     * An object, since a subscribe click carries no data.
     */
    object OnSubscribeButtonClick: FavoriteShowsEvents()
}
