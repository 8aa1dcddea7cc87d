/*
 * Member actions with mixed-case event strings; ADMIN_LEFT carries the same string as
 * AdminEvent.ADMIN_LEFT.
 */
package com.velvitix.android.utils_new.chatevents

enum class MemberAction(val event: String) {
    ADMIN_LEFT("admin_left"),
    REMOVE("REMOVE"),
    SEND_REQUEST("send_request")
}
