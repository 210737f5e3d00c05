// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): in-memory collections of documents, seeded
// from the "firestore" section of firebase-data.json ({collection: {documentId: {field: value}}}).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.StandInData
import com.google.gson.Gson

class FirebaseFirestore private constructor() {

    @Suppress("UNCHECKED_CAST")
    internal val collections: MutableMap<String, MutableMap<String, MutableMap<String, Any?>>> =
        StandInData.section("firestore") as MutableMap<String, MutableMap<String, MutableMap<String, Any?>>>

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun documents(collection: String): MutableMap<String, MutableMap<String, Any?>> = synchronized(collections) {
        collections.getOrPut(collection) { LinkedHashMap() }
    }

    companion object {
        private val defaultInstance by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = defaultInstance
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, path, documentPath)

    fun get(): Task<QuerySnapshot> {
        val documents = synchronized(firestore.collections) {
            firestore.documents(path).map { (id, data) -> DocumentSnapshot(id, LinkedHashMap(data)) }
        }
        // Tasks.forResult gives an already completed task, unlike Firestore, whose get completes
        // later from server or cache.
        return Tasks.forResult(QuerySnapshot(documents))
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collection: String,
    val id: String
) {
    // a data class or a map: stored as its fields
    fun set(data: Any): Task<Void> {
        synchronized(firestore.collections) { firestore.documents(collection)[id] = fieldsOf(data) }
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> {
        val data = synchronized(firestore.collections) { firestore.documents(collection)[id]?.let { LinkedHashMap(it) } }
        return Tasks.forResult(DocumentSnapshot(id, data))
    }

    /**
     * The Gson round trip turns every number into a Double and drops null fields, unlike
     * Firestore, which keeps integers as Long and stores null fields.
     */
    private fun fieldsOf(data: Any): MutableMap<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        return Gson().fromJson(Gson().toJson(data), LinkedHashMap::class.java) as MutableMap<String, Any?>
    }
}

class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {

    fun exists(): Boolean = data != null

    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String): String? = data?.get(field) as? String

    fun <T> toObject(valueType: Class<T>): T? = data?.let { Gson().fromJson(Gson().toJson(it), valueType) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
}
