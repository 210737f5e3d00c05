/*
 * Groups the shallow shows and channels that arrive together in one result.
 */
package com.evrodex.tvguideengine.data.netmodel

data class Response(
    var shows: ArrayList<ShallowShow>,
    var channels: ArrayList<ShallowChannel>
)
