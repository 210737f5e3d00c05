package com.evrodex.tvguideengine.helper

/**
 * Builds the url of a picture scaled to the width it is shown at
 */
class PictureUrlBuilder(private val url: String?) {

    private var width: Int = 0

    fun setWidth(width: Int): PictureUrlBuilder {
        this.width = width
        return this
    }

    fun build(): String {
        val base = url.orEmpty()
        if (base.isEmpty() || width <= 0) return base
        val separator = if (base.contains("?")) "&" else "?"
        return "$base${separator}width=$width"
    }
}
