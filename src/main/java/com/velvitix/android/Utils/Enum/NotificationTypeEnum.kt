/*
 * Names notification kinds, each matched by a lowercase msgType string such as feed or dm.
 */
package com.velvitix.android.Utils.Enum

enum class NotificationTypeEnum(val msgType: String) {
        FEED("feed"),
        CHAT("chat"),
        ONBOARDING("onboarding"),
        DM("dm"),
        QNA("qna"),
        SOFT_BLOCK("soft_block")
}
