/*
 * Gender choices, each carrying its own constant name as its event string.
 */
package com.velvitix.android.utils_new.chatevents

enum class GenderPreference(val event: String) {
    MALE("MALE"),
    FEMALE("FEMALE"),
    ANY("ANY")
}
