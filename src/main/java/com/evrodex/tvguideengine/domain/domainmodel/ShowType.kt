/*
 * Three kinds of show: Series, Movie or NonClassified.
 */
package com.evrodex.tvguideengine.domain.domainmodel

enum class ShowType {
    Series, Movie, NonClassified
}
