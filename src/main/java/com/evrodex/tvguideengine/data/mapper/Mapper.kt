package com.evrodex.tvguideengine.data.mapper

/**
 * Interface for all Mappers to implement
 */
interface Mapper<I,O> {
    /**
     * Turns one input into one output. Each model conversion implements this.
     */
    fun map(input:I):O
}
