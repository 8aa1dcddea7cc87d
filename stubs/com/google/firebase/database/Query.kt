// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), written for this
// app: an in-memory tree in this process, not the real client.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.database

import com.google.firebase.standin.postToMain
import java.util.TreeMap

/** A location, optionally ordered by key and starting at a key (the only query the app builds). */
open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: List<String>,
    private val orderedByKey: Boolean = false,
    private val startKey: String? = null
) {
    val ref: DatabaseReference get() = DatabaseReference(database, path)

    fun orderByKey(): Query = Query(database, path, true, startKey)

    /** Inclusive; keys compare the way children are ordered. */
    fun startAt(value: String?): Query = Query(database, path, orderedByKey, value)

    /** Everything is in memory already. */
    fun keepSynced(keepSynced: Boolean) {}

    /** Called at once with the current data, then after every change; returns [listener]. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.store.register(this, listener, null)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = DataSnapshot(ref, view(database.store.read(path)))
        postToMain { listener.onDataChange(snapshot) }
    }

    /** onChildAdded at once for every current child, then added/changed/removed as they happen; returns [listener]. */
    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        database.store.register(this, null, listener)
        return listener
    }

    /** Removes the listener from this location (not from other paths it may be registered on). */
    fun removeEventListener(listener: ValueEventListener) = database.store.unregister(this, listener)

    fun removeEventListener(listener: ChildEventListener) = database.store.unregister(this, listener)

    internal fun view(node: Any?): Any? {
        if (startKey == null) return node
        val children = node as? Map<String, Any> ?: return null
        return TreeMap<String, Any>(KeyOrder).apply {
            children.forEach { (key, value) -> if (KeyOrder.compare(key, startKey) >= 0) put(key, value) }
        }.takeIf { it.isNotEmpty() }
    }
}
