// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), written for this app:
// in-memory documents in this process, not the real client.
package com.google.firebase.firestore

/** Placeholders in written data, resolved when the write is applied. */
abstract class FieldValue internal constructor() {
    internal object Delete : FieldValue()
    internal object ServerTimestamp : FieldValue()

    companion object {
        /** Removes the field (in update() and in set() with merge). */
        @JvmStatic
        fun delete(): FieldValue = Delete

        /** Becomes Timestamp.now() when the write is applied. */
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp
    }
}

class SetOptions private constructor(internal val isMerge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}
