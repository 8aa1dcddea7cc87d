/*
 * Gives each match state an integer code that differs from its ordinal; for example, ENDED_BY_USER
 * is 8, while its ordinal is 1.
 */
package com.velvitix.android.utils_new.chatevents

enum class MatchStatus(val matchStatus: Int) {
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
