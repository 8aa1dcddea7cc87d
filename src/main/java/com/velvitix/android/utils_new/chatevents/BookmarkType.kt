/*
 * Holds two bookmark collection strings, read through bookMarkType.
 */
package com.velvitix.android.utils_new.chatevents

enum class BookmarkType(val bookMarkType: String) {
    FIRESTORE_USER_BOOKMARK("userbookmarks"),
    FIRESTORE_ICEBREAKERS("icebreakers"),
}
