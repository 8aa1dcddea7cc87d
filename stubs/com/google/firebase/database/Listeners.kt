// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), written for this
// app: an in-memory tree in this process, not the real client.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)
    fun onChildRemoved(snapshot: DataSnapshot)
    /** Never called by this stand-in: it has no ordering other than by key. */
    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)
    fun onCancelled(error: DatabaseError)
}

/** Never raised by this stand-in (nothing is denied or cancelled); there for the listener signatures. */
class DatabaseError(val code: Int, val message: String, val details: String = "") {
    fun toException(): DatabaseException = DatabaseException("Firebase Database error: $message")
    override fun toString() = "DatabaseError: $message"
}

/** Thrown by [DataSnapshot.getValue] when the data does not fit the requested class. */
class DatabaseException @JvmOverloads constructor(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
