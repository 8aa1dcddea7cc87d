// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), written for this
// app: an in-memory tree in this process, not the real client.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.database

import com.google.firebase.standin.ClassMapper
import com.google.firebase.standin.MappingException

/** The data at [ref] when the snapshot was taken. */
class DataSnapshot internal constructor(val ref: DatabaseReference, private val node: Any?) {
    val key: String? get() = ref.key

    /** String, Long, Double, Boolean, HashMap or ArrayList; null when there is no data. */
    val value: Any? get() = DatabaseStore.toPlain(node)

    val children: Iterable<DataSnapshot>
        get() = (node as? Map<String, Any>)?.map { (key, value) -> DataSnapshot(ref.child(key), value) } ?: emptyList()

    val childrenCount: Long get() = (node as? Map<*, *>)?.size?.toLong() ?: 0L

    fun exists(): Boolean = node != null

    fun child(path: String): DataSnapshot {
        val childRef = ref.child(path)
        return DataSnapshot(childRef, childRef.path.drop(ref.path.size).fold(node) { n, key -> (n as? Map<String, Any>)?.get(key) })
    }

    fun hasChild(path: String): Boolean = child(path).exists()

    /** The data as [valueType] (a class with a no-argument constructor, a String, a number...); throws DatabaseException when it does not fit. */
    fun <T> getValue(valueType: Class<T>): T? = try {
        ClassMapper.convert(value, valueType)
    } catch (e: MappingException) {
        throw DatabaseException(e.message ?: "Failed to convert value", e)
    }

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}
