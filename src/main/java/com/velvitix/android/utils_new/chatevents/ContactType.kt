/*
 * Maps three contact kinds to the lowercase strings held in type.
 */
package com.velvitix.android.utils_new.chatevents

enum class ContactType(val type: String) {
    URL("url"),
    PLAYERID("playerid"),
    FBID("fbid"),
}
