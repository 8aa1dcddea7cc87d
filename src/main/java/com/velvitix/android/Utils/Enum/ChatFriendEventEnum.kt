/*
 * Names two chat-friend actions, delete and end, with uppercase strings.
 */
package com.velvitix.android.Utils.Enum

enum class ChatFriendEventEnum(val event: String) {
    DELETE("DELETE"),
    END("END"),
}
