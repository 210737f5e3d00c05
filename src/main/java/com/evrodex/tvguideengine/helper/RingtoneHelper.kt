/*
 * Lists the device's notification sounds through RingtoneManager as two parallel arrays: titles
 * and uri strings, with a Default entry first.
 */
package com.evrodex.tvguideengine.helper

import android.content.Context
import android.media.RingtoneManager

object RingtoneHelper {

    // "entries": the names of the notification sounds, "values": their uris; the first is the default sound
    fun getNotificationSounds(context: Context?): HashMap<String, Any> {
        val entries = arrayListOf<CharSequence>("Default")
        val values = arrayListOf<CharSequence>("default")
        // With a null context, or if the query throws, only the Default entry is returned.
        if (context != null) {
            try {
                val manager = RingtoneManager(context)
                manager.setType(RingtoneManager.TYPE_NOTIFICATION)
                val cursor = manager.cursor
                // Each cursor row adds to both lists, so index i in entries always pairs with
                // index i in values.
                while (cursor.moveToNext()) {
                    entries.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX))
                    values.add(manager.getRingtoneUri(cursor.position).toString())
                }
            } catch (e: Exception) {
            }
        }
        return hashMapOf<String, Any>("entries" to entries.toTypedArray(), "values" to values.toTypedArray())
    }
}
