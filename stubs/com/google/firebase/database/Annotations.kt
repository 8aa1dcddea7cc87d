// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), written for this
// app: an in-memory tree in this process, not the real client.
package com.google.firebase.database

/** Names the database key of a property (on its field or getter) when it differs from the Kotlin/Java name. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class PropertyName(val value: String)

/** Marker kept for source compatibility: this stand-in always ignores keys a class has no property for. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties

/** Placeholder values resolved when the write is applied. */
object ServerValue {
    /** Replaced by the current time in milliseconds when the write that holds it is applied. */
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
