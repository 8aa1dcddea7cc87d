/*
 * Maps each message kind to the string held in msgType.
 */
package com.velvitix.android.utils_new.chatevents

enum class MessageType(val msgType: String) {
    FEED("feed"),
    CHAT("chat"),
    ONBOARDING("onboarding"),
    DM("dm"),
    QNA("qna"),
    SOFT_BLOCK("soft_block"),
    AUDIO_CALL("audio_call"),
    AUDIO_SCHEDULE_CALL("audio_schedule_call"),
    /**
     * This single constant's string joins five names with slashes.
     */
    NOTIFICATIONS_SET("follow/feed_like/feed_comment/create/following_feed"),
    ROOM_CREATE("rooms_create")
}
