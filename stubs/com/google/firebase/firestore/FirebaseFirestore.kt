// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), written for this app:
// in-memory documents in this process, not the real client.
package com.google.firebase.firestore

/**
 * The process-wide store. Writes may come from any thread (for example a server stand-in calling
 * `FirebaseFirestore.getInstance().collection("a").document("b").set(map)`); listeners and tasks
 * are always run on the main looper.
 */
class FirebaseFirestore private constructor() {
    internal val store = FirestoreStore(this)

    /** [collectionPath] may be a slash path such as "chatdata/chats/<matchId>". */
    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath.trim('/'))

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
