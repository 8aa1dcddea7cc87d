/*
 * Two chat-ending actions whose event strings equal their constant names.
 */
package com.velvitix.android.utils_new.chatevents

enum class ChatEndEvent(val event: String) {
    DELETE("DELETE"),
    END("END")
}
