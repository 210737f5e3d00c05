/*
 * Describes a channel by name and logo, linking shows only through Id values.
 */
package com.evrodex.tvguideengine.data.netmodel

import java.io.Serializable

data class ShallowChannel(
    var name: String,
    var logo: String,
    var shows: List<Id>
) : Serializable
