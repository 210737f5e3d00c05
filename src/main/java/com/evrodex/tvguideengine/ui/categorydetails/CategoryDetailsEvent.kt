/*
 * Events from the category details screen. The adapter emits OnShowItemClick, while
 * RequestShowDetails carries a show id and channel name.
 */
package com.evrodex.tvguideengine.ui.categorydetails

import com.evrodex.tvguideengine.domain.domainmodel.CategoryDetailsShow

sealed class CategoryDetailsEvent {
    class RequestShowDetails(val showId: String, val channelName: String) : CategoryDetailsEvent()
    class OnShowItemClick(val show: CategoryDetailsShow) : CategoryDetailsEvent()
}
