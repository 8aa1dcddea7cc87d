package com.velvitix.android.utils_new

/**
 * Process-wide record of the matches whose Firestore message listener is attached, keyed by
 * matchId, so each match gets one listener.
 */
object ListenerRegistry {
    val matchListeners: MutableMap<String, Boolean> = HashMap()
}
