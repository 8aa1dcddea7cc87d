// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), written for this app:
// in-memory documents in this process, not the real client.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.firestore

import com.google.firebase.Timestamp
import com.google.firebase.standin.ClassMapper

/** A document as it was when the snapshot was taken; [exists] is false when there was none. */
open class DocumentSnapshot internal constructor(val reference: DocumentReference, private val stored: Map<String, Any?>?) {
    val id: String get() = reference.id

    fun exists(): Boolean = stored != null

    /** A fresh copy of the fields (HashMap/ArrayList for maps and arrays); null when the document does not exist. */
    open val data: Map<String, Any?>? get() = stored?.let { copy(it) as Map<String, Any?> }

    /** The field's value; [field] may be a dotted path into map fields. */
    operator fun get(field: String): Any? = stored?.let { copy(FirestoreStore.fieldValue(it, field)) }

    fun getString(field: String): String? = get(field) as? String

    fun getLong(field: String): Long? = (get(field) as? Number)?.toLong()

    fun getBoolean(field: String): Boolean? = get(field) as? Boolean

    fun getTimestamp(field: String): Timestamp? = get(field) as? Timestamp

    /** The document as [valueType] (built through its no-argument constructor); null when it does not exist. */
    open fun <T> toObject(valueType: Class<T>): T? = stored?.let { ClassMapper.convert(data, valueType) }

    override fun toString() = "DocumentSnapshot(${reference.path}, $stored)"

    private companion object {
        fun copy(value: Any?): Any? = when (value) {
            is Map<*, *> -> HashMap<String, Any?>().apply { value.forEach { (k, v) -> put(k as String, copy(v)) } }
            is List<*> -> ArrayList(value.map { copy(it) })
            else -> value
        }
    }
}

/** A document that a query returned: it always exists. */
class QueryDocumentSnapshot internal constructor(reference: DocumentReference, data: Map<String, Any?>) :
    DocumentSnapshot(reference, data) {
    override val data: Map<String, Any?> get() = super.data!!

    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}
