/*
 * Names the two bookmark kinds, each carrying a lowercase type string.
 */
package com.velvitix.android.Utils.Enum

enum class BookMarkEnum(val bookMarkType: String) {
    FIRESTORE_USER_BOOKMARK("userbookmarks"),
    FIRESTORE_ICEBREAKERS("icebreakers")
}
