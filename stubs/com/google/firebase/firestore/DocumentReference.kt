// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), written for this app:
// in-memory documents in this process, not the real client.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = firestore.store.get(path)

    /** Replaces the document with [data] (a map or an object with properties). */
    fun set(data: Any): Task<Void> = firestore.store.set(path, data, merge = false)

    /** With SetOptions.merge(), fields of [data] are merged into the existing document (nested maps too). */
    fun set(data: Any, options: SetOptions): Task<Void> = firestore.store.set(path, data, options.isMerge)

    /** Fails with FirebaseFirestoreException (NOT_FOUND) when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = firestore.store.update(path, data)

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        update(mapOf(field to value) + moreFieldsAndValues.toList().chunked(2).associate { it[0] as String to it[1] })

    fun delete(): Task<Void> = firestore.store.delete(path)

    /** Called at once with the current document (which may not exist), then after every change to it. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.store.watchDocument(path, listener)

    override fun equals(other: Any?) = other is DocumentReference && other.path == path

    override fun hashCode() = path.hashCode()

    override fun toString() = "DocumentReference($path)"
}
