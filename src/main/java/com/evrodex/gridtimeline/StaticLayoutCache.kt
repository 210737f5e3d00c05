/*
 * Process-wide store of prepared text layouts keyed by string, keeping at most 250 entries and
 * dropping the least recently used.
 */
package com.evrodex.gridtimeline

import android.text.StaticLayout
import android.util.LruCache

internal object StaticLayoutCache{
    private const val MAX_SIZE = 250

    private val cache = object : LruCache<String, StaticLayout>(MAX_SIZE) {

        // Returning null makes a miss yield null instead of building a layout.
        override fun create(key: String): StaticLayout? {
            return null
        }

        // Counting each entry as 1 makes MAX_SIZE a count of entries.
        override fun sizeOf(key: String, value: StaticLayout): Int {
            return 1
        }

        override fun entryRemoved(evicted: Boolean, key: String, oldValue: StaticLayout, newValue: StaticLayout?) {
        }
    }

    fun set(key:String,staticLayout: StaticLayout){
        cache.put(key,staticLayout)
    }

    fun get(key:String):StaticLayout?{
        return cache.get(key)
    }

    fun clear(){
        cache.evictAll()
    }
}
