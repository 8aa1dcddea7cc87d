/*
 * Pairs three profile actions with uppercase event strings.
 */
package com.velvitix.android.utils_new.chatevents

enum class ProfileAction(val event: String) {
    BOOKMARK("BOOKMARK"),
    GO_TO_BUY_PREMIUM("GO_TO_BUY_PREMIUM"),
    GO_TO_PROFILE("REPORT")

}
