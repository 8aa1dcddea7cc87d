// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), written for this
// app: an in-memory tree in this process, not the real client.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.firebase.standin.ClassMapper
import com.google.firebase.standin.completeOnMain
import com.google.firebase.standin.postToMain
import java.util.TreeMap

/**
 * The tree: inner nodes are TreeMaps ordered by [KeyOrder], leaves String/Long/Double/Boolean,
 * absent or empty nodes are null. Nodes are never changed after they are stored (a write copies
 * the maps on its path), so snapshots and listeners can keep them.
 */
internal class DatabaseStore {
    private var root: Any? = null
    private val registrations = ArrayList<Registration>()
    private val onDisconnect = ArrayList<() -> Unit>()
    private var lastPushTime = 0L
    private val lastPushRandom = IntArray(12)

    class Registration(val query: Query, val valueListener: ValueEventListener?, val childListener: ChildEventListener?) {
        var last: Any? = null
        @Volatile var active = true
    }

    @Synchronized
    fun read(path: List<String>): Any? = path.fold(root) { node, key -> (node as? Map<String, Any>)?.get(key) }

    /** Writes every path to its value (null removes) at once, then notifies the affected listeners. */
    fun write(values: Map<List<String>, Any?>): Task<Void> {
        synchronized(this) {
            for ((path, value) in values) root = put(root, path, 0, normalize(ClassMapper.serialize(value) { false }))
            registrations.toList().forEach { deliver(it, initial = false) }
        }
        return completeOnMain(null)
    }

    @Synchronized
    fun register(query: Query, valueListener: ValueEventListener?, childListener: ChildEventListener?) {
        val registration = Registration(query, valueListener, childListener)
        registrations += registration
        deliver(registration, initial = true)
    }

    @Synchronized
    fun unregister(query: Query, listener: Any) {
        registrations.removeAll { r ->
            (r.query.path == query.path && (r.valueListener === listener || r.childListener === listener)).also { if (it) r.active = false }
        }
    }

    @Synchronized
    fun queueOnDisconnect(write: () -> Unit) {
        onDisconnect += write
    }

    fun runOnDisconnect() {
        val writes = synchronized(this) { onDisconnect.toList().also { onDisconnect.clear() } }
        writes.forEach { it() }
    }

    /** Push ids: 8 characters of time then 12 random ones, so they sort in creation order. */
    @Synchronized
    fun nextPushId(): String {
        var now = System.currentTimeMillis()
        if (now == lastPushTime) {
            var i = 11
            while (i >= 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0
            if (i >= 0) lastPushRandom[i]++
        } else {
            lastPushTime = now
            for (i in 0 until 12) lastPushRandom[i] = (Math.random() * 64).toInt()
        }
        val time = CharArray(8)
        for (i in 7 downTo 0) { time[i] = PUSH_CHARS[(now % 64).toInt()]; now /= 64 }
        return String(time) + lastPushRandom.map { PUSH_CHARS[it] }.joinToString("")
    }

    /** Compares the location's data with what the listener saw last and posts the events. */
    private fun deliver(registration: Registration, initial: Boolean) {
        val old = registration.last
        val now = registration.query.view(read(registration.query.path))
        if (!initial && (now === old || now == old)) return
        registration.last = now
        val ref = registration.query.ref
        registration.valueListener?.let { listener ->
            val snapshot = DataSnapshot(ref, now)
            postToMain { if (registration.active) listener.onDataChange(snapshot) }
        }
        registration.childListener?.let { listener ->
            val before = old as? Map<String, Any> ?: emptyMap()
            val after = now as? Map<String, Any> ?: emptyMap()
            val events = ArrayList<() -> Unit>()
            before.forEach { (key, value) -> if (key !in after) events += { listener.onChildRemoved(DataSnapshot(ref.child(key), value)) } }
            var previous: String? = null
            after.forEach { (key, value) ->
                val prev = previous
                if (key !in before) events += { listener.onChildAdded(DataSnapshot(ref.child(key), value), prev) }
                else if (before[key] != value) events += { listener.onChildChanged(DataSnapshot(ref.child(key), value), prev) }
                previous = key
            }
            if (events.isNotEmpty()) postToMain { events.forEach { if (registration.active) it() } }
        }
    }

    private fun put(node: Any?, path: List<String>, index: Int, value: Any?): Any? {
        if (index == path.size) return value
        val copy = TreeMap<String, Any>(KeyOrder)
        (node as? Map<String, Any>)?.let { copy.putAll(it) }
        val child = put(copy[path[index]], path, index + 1, value)
        if (child == null) copy.remove(path[index]) else copy[path[index]] = child
        return copy.takeIf { it.isNotEmpty() }
    }

    /** Plain value to tree form: lists become maps keyed "0", "1"..., nulls and empty maps vanish. */
    private fun normalize(value: Any?): Any? = when (value) {
        ServerValue.TIMESTAMP -> System.currentTimeMillis()
        is Map<*, *> -> TreeMap<String, Any>(KeyOrder).apply {
            value.forEach { (key, child) -> normalize(child)?.let { put(key as String, it) } }
        }.takeIf { it.isNotEmpty() }
        is List<*> -> normalize(value.withIndex().associate { it.index.toString() to it.value })
        else -> value
    }

    companion object {
        private const val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"

        /** Tree form to what DataSnapshot.value gives: HashMap, or ArrayList when the keys are mostly 0..n. */
        fun toPlain(node: Any?): Any? {
            if (node !is Map<*, *>) return node
            val indexes = node.keys.map { key -> (key as String).toIntOrNull()?.takeIf { it >= 0 && it.toString() == key } }
            if (indexes.all { it != null } && indexes.maxOf { it!! } < 2 * node.size) {
                val list = ArrayList<Any?>(List(indexes.maxOf { it!! } + 1) { null })
                node.forEach { (key, value) -> list[(key as String).toInt()] = toPlain(value) }
                return list
            }
            return HashMap<String, Any?>().apply { node.forEach { (key, value) -> put(key as String, toPlain(value)) } }
        }
    }
}

/** Child order: keys that are 32-bit integers first, numerically, then the others as strings. */
internal object KeyOrder : Comparator<String> {
    private fun asInt(key: String) = key.toIntOrNull()?.takeIf { it.toString() == key }

    override fun compare(a: String, b: String): Int {
        val x = asInt(a)
        val y = asInt(b)
        return when {
            x != null && y != null -> x.compareTo(y)
            x != null -> -1
            y != null -> 1
            else -> a.compareTo(b)
        }
    }
}
