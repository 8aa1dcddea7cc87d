/*
 * Two room actions, creating and joining, with snake_case event strings.
 */
package com.velvitix.android.utils_new.chatevents

enum class RoomAction(val event: String) {
    CREATE_ROOM("create_room"),
    JOIN_ROOM("join_room")
}
