/*
 * Lists chat-now search states; WAITING_SEARCH carries just WAITING, so match on event and not on
 * name.
 */
package com.velvitix.android.Utils.Enum

enum class ChatNowEvents(val event: String) {
    SEARCHING("SEARCHING"),
    MATCHED("MATCHED"),
    WAITING_SEARCH("WAITING")
}
