/*
 * Maps five post kinds to their lowercase event strings.
 */
package com.velvitix.android.utils_new.chatevents

enum class PostType(val event: String) {
    FEELING("feeling"),
    QUESTION("question"),
    ICEBREAKER("icebreaker"),
    AUDIO("audio"),
    SELFIE("selfie"),
}
