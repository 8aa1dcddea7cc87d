/*
 * Maps chat match states to integer codes; declaration order does not follow the codes, so compare
 * matchStatus values and not ordinals.
 */
package com.velvitix.android.Utils.Enum

enum class ChatMatchStatusEnum(val matchStatus: Int) {
    SEARCHING(0),
    ENDED_BY_USER(8),
    ENDED_BY_OTHER(9),
    STORY_REQUEST(10),
    ACTIVE_CHAT_ONE(1),
    ACTIVE_CHAT_TWO(2),
    QNA_REQUEST(11),
    RECOMMENDATION_REQ(20),
    AUDIO_CHAT_REQUEST(12)
}
