/*
 * Names the sources a friend image can come from, each with a lowercase type string.
 */
package com.velvitix.android.Utils.Enum

enum class FriendImageTypeEnum(val type: String) {
    URL("url"),
    PLAYERID("playerid"),
    FBID("fbid")
}
