// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database): an in-memory tree seeded from
// the "database" section of firebase-data.json (which holds config/apiToken). Listeners are called on the main thread.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.StandInData

class FirebaseDatabase private constructor() {

    internal val root: MutableMap<String, Any?> = StandInData.section("database")

    /**
     * Does nothing in this stub, unlike Firebase, which turns on disk caching of data with it.
     */
    fun setPersistenceEnabled(isEnabled: Boolean) {
    }

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, split(path))

    internal fun read(path: List<String>): Any? = synchronized(root) {
        var node: Any? = root
        for (key in path) {
            node = (node as? Map<*, *>)?.get(key) ?: return null
        }
        node
    }

    internal fun write(path: List<String>, value: Any?) {
        if (path.isEmpty()) return
        synchronized(root) {
            var node = root
            for (key in path.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                val child = node[key] as? MutableMap<String, Any?> ?: LinkedHashMap<String, Any?>().also { node[key] = it }
                node = child
            }
            if (value == null) node.remove(path.last()) else node[path.last()] = value
        }
    }

    companion object {
        private val defaultInstance by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = defaultInstance

        internal fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {

    val key: String? get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference = DatabaseReference(database, path + FirebaseDatabase.split(pathString))

    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        // The snapshot holds the live node of the in-memory tree, not a copy, so later writes show
        // through it, unlike Firebase, whose snapshots are immutable.
        val snapshot = DataSnapshot(key, database.read(path))
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    fun exists(): Boolean = value != null
}

class DatabaseError internal constructor(val code: Int, val message: String) {
    companion object {
        private const val USER_CODE_EXCEPTION = -11

        @JvmStatic
        fun fromException(e: Throwable?): DatabaseError = DatabaseError(USER_CODE_EXCEPTION, e?.message ?: "")
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
