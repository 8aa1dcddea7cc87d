// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), written for this
// app: an in-memory tree in this process, not the real client.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.firebase.standin.completeOnMain

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) : Query(database, path) {
    /** Null for the root. */
    val key: String? get() = path.lastOrNull()

    val parent: DatabaseReference? get() = if (path.isEmpty()) null else DatabaseReference(database, path.dropLast(1))

    val root: DatabaseReference get() = database.reference

    /** [pathString] may hold several keys separated by slashes. */
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    /** A child with a new unique key that sorts after all keys pushed before it. */
    fun push(): DatabaseReference = child(database.store.nextPushId())

    /** Replaces the data here; null removes it. Objects are stored through their properties. */
    fun setValue(value: Any?): Task<Void> = database.store.write(mapOf(path to value))

    /** Sets each key (which may be a slash path) below this location, all at once. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> =
        database.store.write(update.entries.associate { (key, value) -> child(key).path to value })

    fun removeValue(): Task<Void> = setValue(null)

    fun onDisconnect(): OnDisconnect = OnDisconnect(this)

    override fun equals(other: Any?) = other is DatabaseReference && other.database === database && other.path == path

    override fun hashCode() = path.hashCode()

    override fun toString() = "https://stand-in.firebaseio.local/" + path.joinToString("/")
}

/** Writes kept until FirebaseDatabase.goOffline() simulates the connection dropping. */
class OnDisconnect internal constructor(private val ref: DatabaseReference) {
    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        val copy = HashMap(update)
        ref.database.store.queueOnDisconnect { ref.updateChildren(copy) }
        return completeOnMain(null)
    }
}
