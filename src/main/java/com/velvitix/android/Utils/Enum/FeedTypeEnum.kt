/*
 * Names the feed post kinds (feeling, question and icebreaker) as lowercase strings.
 */
package com.velvitix.android.Utils.Enum

enum class FeedTypeEnum(val event: String) {
    FEELING("feeling"),
    QUESTION("question"),
    ICEBREAKER("icebreaker"),
}
