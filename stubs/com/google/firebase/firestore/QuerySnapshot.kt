// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), written for this app:
// in-memory documents in this process, not the real client.
package com.google.firebase.firestore

/** The query result (iterable) and the changes since the previous snapshot given to the same listener. */
class QuerySnapshot internal constructor(
    private val docs: List<QueryDocumentSnapshot>,
    val documentChanges: List<DocumentChange>
) : Iterable<QueryDocumentSnapshot> {
    val documents: List<DocumentSnapshot> get() = docs

    val isEmpty: Boolean get() = docs.isEmpty()

    override fun iterator(): Iterator<QueryDocumentSnapshot> = docs.iterator()

    // The app's Kotlin code calls both documentChanges and getDocumentChanges(): the JVM name is
    // changed so that Java still sees the property's getDocumentChanges().
    @JvmName("documentChangesFromKotlin")
    fun getDocumentChanges(): List<DocumentChange> = documentChanges
}

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }

    // As in QuerySnapshot: for the app's Kotlin callers of getType() / getDocument().
    @JvmName("typeFromKotlin")
    fun getType(): Type = type

    @JvmName("documentFromKotlin")
    fun getDocument(): QueryDocumentSnapshot = document
}
