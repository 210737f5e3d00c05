/*
 * Sort orders for lists, each given a string value in its constructor.
 */
package com.evrodex.tvguideengine.ui.common

enum class SortStatus(prefValue: String){
    SORT_A_Z("a_to_z"),
    SORT_Z_A("z_to_a"),
    SORT_DRAG("drag"),
    SORT_RECENT("recent"),
    SORT_PROVIDER_POS("provider_position"),
    SORT_UNKNOWN("unknown")
}
