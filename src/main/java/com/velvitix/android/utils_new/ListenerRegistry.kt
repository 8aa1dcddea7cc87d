package com.velvitix.android.utils_new

/**
 * Process-wide record of the chat matches that already have a snapshot listener attached, keyed
 * by match id, so that one match gets one listener.
 */
object ListenerRegistry {
    val matchListeners: MutableMap<String, Boolean> = mutableMapOf()
}
