// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), written for this app:
// in-memory documents in this process, not the real client.
package com.google.firebase.firestore

/** The documents of one collection, filtered by equality and sorted by at most one field. */
open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    internal val filters: List<Pair<String, Any?>> = emptyList(),
    internal val order: Pair<String, Direction>? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, filters + (field to FirestoreStore.plain(value)), order)

    /** Documents without the field are left out, as in Firestore. */
    @JvmOverloads
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(firestore, collectionPath, filters, field to direction)

    /** Called at once with every matching document as ADDED, then whenever the result changes. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.store.watchQuery(this, listener)
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    val id: String get() = collectionPath.substringAfterLast('/')

    val path: String get() = collectionPath

    /** A new document with a random 20-character id (nothing is written yet). */
    fun document(): DocumentReference = document(FirestoreStore.autoId())

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$collectionPath/$documentPath")
}
