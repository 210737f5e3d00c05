/*
 * Returns hardcoded channel lists. Both lists give every entry the same logo URL and tell entries
 * apart only by a name suffix. Each call builds a new mutable list, so a caller can change it
 * without affecting later calls.
 */
package com.evrodex.mockup

import com.evrodex.tvguideengine.data.dbmodel.ListableChannel
import com.evrodex.tvguideengine.data.netmodel.ShallowChannel

fun getBrowseChannelsMockData(): ArrayList<ShallowChannel>{
    return arrayListOf(
        ShallowChannel("USA Network", "http://media.example/logos/usa_network_negative", arrayListOf()),
        ShallowChannel("USA Network1", "http://media.example/logos/usa_network_negative", arrayListOf()),
        ShallowChannel("USA Network2", "http://media.example/logos/usa_network_negative", arrayListOf()),
        ShallowChannel("USA Network3", "http://media.example/logos/usa_network_negative", arrayListOf())
    )
}


/**
 * Ids run from 545661 to 545663 in step with the name suffixes. This list has three entries, one
 * fewer than the browse list.
 */
fun getDBListMockData(): ArrayList<ListableChannel>{
    return arrayListOf(
        ListableChannel("545661", "USA Network", "http://media.example/logos/usa_network_negative"),
        ListableChannel("545662", "USA Network1", "http://media.example/logos/usa_network_negative"),
        ListableChannel("545663", "USA Network2", "http://media.example/logos/usa_network_negative")
    )
}
