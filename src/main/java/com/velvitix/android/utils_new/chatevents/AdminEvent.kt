/*
 * Maps each admin room event to the lowercase string held in its event field.
 */
package com.velvitix.android.utils_new.chatevents

enum class AdminEvent(val event: String) {
    ADMIN_JOIN_ROOM("admin_join_room"),

    ADMIN_LEFT("admin_left"),
    ADMIN_REMOVE("admin_remove"),
    ADMIN_REMOVE_FROM_SPEAKER("admin_remove_from_speaker")

}
