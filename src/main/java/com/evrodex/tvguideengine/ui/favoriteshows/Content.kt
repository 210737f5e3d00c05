/*
 * Row kinds of the favourite shows list: header title, footer title, or a favourite show.
 */
package com.evrodex.tvguideengine.ui.favoriteshows

import com.evrodex.tvguideengine.domain.domainmodel.FavoriteShow

sealed class Content{
    class Header(val title:String): Content()
    class Footer(val title:String): Content()
    class MainContent(val favoriteShow: FavoriteShow): Content()
}
