// Shared by the Firebase stand-ins: the seed data of the realtime database and of Firestore, read from the file
// firebase-data.json (stubs/, on the classpath): {"database": {...tree...}, "firestore": {collection: {document: {...}}}}
package com.google.firebase

import org.json.JSONArray
import org.json.JSONObject

internal object StandInData {

    private val seed: JSONObject by lazy {
        val text = StandInData::class.java.getResourceAsStream("/firebase-data.json")!!
            .bufferedReader().use { it.readText() }
        JSONObject(text)
    }

    // a fresh, mutable copy of the named section, as Firebase values (Map, List, String, Long, Double, Boolean)
    fun section(name: String): MutableMap<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        return (toValue(seed.optJSONObject(name) ?: JSONObject()) as MutableMap<String, Any?>)
    }

    /**
     * Whole numbers become Long, as Firebase returns them, and JSON null becomes null.
     */
    private fun toValue(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWithTo(LinkedHashMap<String, Any?>()) { toValue(json.get(it)) }
        is JSONArray -> (0 until json.length()).mapTo(ArrayList<Any?>()) { toValue(json.get(it)) }
        is Int -> json.toLong()
        JSONObject.NULL -> null
        else -> json
    }
}
