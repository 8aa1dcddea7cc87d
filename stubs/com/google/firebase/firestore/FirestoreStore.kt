// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), written for this app:
// in-memory documents in this process, not the real client.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.standin.ClassMapper
import com.google.firebase.standin.completeOnMain
import com.google.firebase.standin.failOnMain
import com.google.firebase.standin.postToMain
import java.util.TreeMap

/**
 * Documents by full path ("collection/doc/collection/doc"), each a map of plain values (String,
 * Boolean, Long, Double, Timestamp, Map, List). A stored map is never changed afterwards: writes
 * store new maps, so snapshots and listeners can keep them.
 */
internal class FirestoreStore(private val firestore: FirebaseFirestore) {
    private val docs = TreeMap<String, Map<String, Any?>>()
    private val watches = ArrayList<Watch>()

    private inner class Watch(
        val docPath: String?,
        val query: Query?,
        val docListener: EventListener<DocumentSnapshot>?,
        val queryListener: EventListener<QuerySnapshot>?
    ) : ListenerRegistration {
        var last: Any? = null
        @Volatile var active = true

        override fun remove() {
            active = false
            synchronized(this@FirestoreStore) { watches.remove(this) }
        }
    }

    fun get(path: String): Task<DocumentSnapshot> =
        completeOnMain(synchronized(this) { DocumentSnapshot(DocumentReference(firestore, path), docs[path]) })

    fun set(path: String, data: Any, merge: Boolean): Task<Void> = write(path) { old ->
        val new = plain(data) as? Map<String, Any?> ?: throw IllegalArgumentException("Document data must be a map or an object")
        // Without merge, a FieldValue.delete() given as a map value is dropped by resolve() and
        // the write succeeds in this stub, unlike Firestore, which throws IllegalArgumentException
        // because delete() is only allowed in update() and in set() with SetOptions.merge().
        if (merge) merge(old ?: emptyMap(), new) else resolve(new) as Map<String, Any?>
    }

    /** Keys are field paths: "a.b" sets field b inside map field a. Fails when the document does not exist. */
    fun update(path: String, fields: Map<String, Any?>): Task<Void> = write(path) { old ->
        old ?: throw FirebaseFirestoreException("No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND)
        LinkedHashMap(old).also { doc -> fields.forEach { (field, value) -> setField(doc, field.split('.'), plain(value)) } }
    }

    fun delete(path: String): Task<Void> = write(path) { null }

    @Synchronized
    fun watchDocument(path: String, listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        Watch(path, null, listener, null).also { watches += it; deliver(it, initial = true) }

    @Synchronized
    fun watchQuery(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration =
        Watch(null, query, null, listener).also { watches += it; deliver(it, initial = true) }

    private fun write(path: String, change: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> {
        synchronized(this) {
            val new = try {
                change(docs[path])
            } catch (e: FirebaseFirestoreException) {
                return failOnMain(e)
            }
            if (new == null) docs.remove(path) else docs[path] = new
            watches.toList().forEach { deliver(it, initial = false) }
        }
        return completeOnMain(null)
    }

    private fun deliver(watch: Watch, initial: Boolean) {
        if (watch.docPath != null) {
            val now = docs[watch.docPath]
            if (!initial && now == watch.last) return
            watch.last = now
            val snapshot = DocumentSnapshot(DocumentReference(firestore, watch.docPath), now)
            postToMain { if (watch.active) watch.docListener!!.onEvent(snapshot, null) }
            return
        }
        val now = run(watch.query!!)
        val old = watch.last as Map<String, Map<String, Any?>>? ?: emptyMap()
        val changes = ArrayList<DocumentChange>()
        old.forEach { (path, data) -> if (path !in now) changes += DocumentChange(DocumentChange.Type.REMOVED, document(path, data)) }
        now.forEach { (path, data) ->
            if (path !in old) changes += DocumentChange(DocumentChange.Type.ADDED, document(path, data))
            else if (old[path] != data) changes += DocumentChange(DocumentChange.Type.MODIFIED, document(path, data))
        }
        if (!initial && changes.isEmpty()) return
        watch.last = now
        val snapshot = QuerySnapshot(now.map { document(it.key, it.value) }, changes)
        postToMain { if (watch.active) watch.queryListener!!.onEvent(snapshot, null) }
    }

    private fun document(path: String, data: Map<String, Any?>) = QueryDocumentSnapshot(DocumentReference(firestore, path), data)

    /** The documents of the query's collection that pass its filters, in its order (by id by default). */
    private fun run(query: Query): Map<String, Map<String, Any?>> {
        val prefix = query.collectionPath + "/"
        var found = docs.entries.filter { (path, data) ->
            path.startsWith(prefix) && path.indexOf('/', prefix.length) < 0 &&
                query.filters.all { (field, value) -> fieldValue(data, field) == value }
        }
        query.order?.let { (field, direction) ->
            val sign = if (direction == Query.Direction.DESCENDING) -1 else 1
            found = found.filter { fieldValue(it.value, field) != null }
                .sortedWith { a, b -> sign * compareFieldValues(fieldValue(a.value, field), fieldValue(b.value, field)) }
        }
        return found.associate { it.key to it.value }
    }

    companion object {
        fun plain(value: Any?): Any? = ClassMapper.serialize(value) { it is Timestamp || it is FieldValue }

        fun fieldValue(data: Map<String, Any?>, field: String): Any? =
            field.split('.').fold(data as Any?) { node, key -> (node as? Map<String, Any?>)?.get(key) }

        /** Sentinels replaced: serverTimestamp() by the time now, delete() by leaving the key out. */
        private fun resolve(value: Any?): Any? = when (value) {
            FieldValue.ServerTimestamp -> Timestamp.now()
            is Map<*, *> -> LinkedHashMap<String, Any?>().apply {
                value.forEach { (key, v) -> if (v != FieldValue.Delete) put(key as String, resolve(v)) }
            }
            is List<*> -> value.map { resolve(it) }
            else -> value
        }

        private fun merge(old: Map<String, Any?>, new: Map<String, Any?>): Map<String, Any?> = LinkedHashMap(old).apply {
            new.forEach { (key, value) ->
                val current = get(key)
                when {
                    value == FieldValue.Delete -> remove(key)
                    value is Map<*, *> && current is Map<*, *> -> put(key, merge(current as Map<String, Any?>, value as Map<String, Any?>))
                    else -> put(key, resolve(value))
                }
            }
        }

        private fun setField(doc: MutableMap<String, Any?>, keys: List<String>, value: Any?) {
            if (keys.size == 1) {
                if (value == FieldValue.Delete) doc.remove(keys[0]) else doc[keys[0]] = resolve(value)
                return
            }
            val child = LinkedHashMap(doc[keys[0]] as? Map<String, Any?> ?: emptyMap())
            setField(child, keys.drop(1), value)
            doc[keys[0]] = child
        }

        private fun rank(value: Any?) = when (value) {
            null -> 0
            is Boolean -> 1
            is Number -> 2
            is Timestamp -> 3
            is String -> 4
            else -> 5
        }

        private fun compareFieldValues(a: Any?, b: Any?): Int = when {
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is Comparable<*> && b != null && a.javaClass == b.javaClass -> (a as Comparable<Any>).compareTo(b)
            else -> rank(a) - rank(b)
        }

        private val idChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')

        fun autoId(): String = (1..20).map { idChars.random() }.joinToString("")
    }
}
