/*
 * Plain mutable holder pairing a category's display name and key with its picture strings.
 */
package com.evrodex.tvguideengine.domain.domainmodel

data class Category(
        var name: String,
        var key: String,
        var pictures: List<String>
)
