// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), written for this
// app: an in-memory tree in this process, not the real client.
package com.google.firebase.database

/**
 * The process-wide database. Writes may come from any thread (for example a server stand-in
 * calling `FirebaseDatabase.getInstance().getReference("a/b").setValue(..)`); listeners and
 * tasks are always run on the main looper.
 */
class FirebaseDatabase private constructor() {
    internal val store = DatabaseStore()

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    /** Nothing to persist: the tree lives in memory only. */
    fun setPersistenceEnabled(isEnabled: Boolean) {}

    /** Simulates losing the connection: applies, in order, and forgets the writes queued through onDisconnect(). */
    fun goOffline() = store.runOnDisconnect()

    fun goOnline() {}

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
