/*
 * Holds a response whose result maps string keys to FavoriteShowNET entries.
 */
package com.evrodex.tvguideengine.data.netmodel

data class FavoriteProgInfoResponse(
    var result: HashMap<String,FavoriteShowNET>)
