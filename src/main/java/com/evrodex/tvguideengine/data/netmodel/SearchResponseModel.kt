/*
 * Wraps a Response under one "response" property, mirroring the outer JSON level.
 */
package com.evrodex.tvguideengine.data.netmodel

data class SearchResponseModel(
    var response: Response
)
