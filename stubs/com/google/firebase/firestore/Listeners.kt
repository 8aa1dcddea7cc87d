// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), written for this app:
// in-memory documents in this process, not the real client.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

/** Receives snapshots on the main looper; this stand-in never passes an error. */
fun interface EventListener<in T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    /** No further events are delivered after this, not even ones already queued. */
    fun remove()
}

class FirebaseFirestoreException(detailMessage: String, val code: Code) : FirebaseException(detailMessage) {
    enum class Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS, PERMISSION_DENIED,
        RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE, UNIMPLEMENTED, INTERNAL, UNAVAILABLE,
        DATA_LOSS, UNAUTHENTICATED
    }
}
