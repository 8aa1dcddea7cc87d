/*
 * Lists chat actions, each identified by an uppercase event string.
 */
package com.velvitix.android.Utils.Enum

enum class ChatEvents(val event: String) {
    BOOKMARK("BOOKMARK"),
    GO_TO_BUY_PREMIUM("GO_TO_BUY_PREMIUM"),
    GO_TO_PROFILE("REPORT"),
}
