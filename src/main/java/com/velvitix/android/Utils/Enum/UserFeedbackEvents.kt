/*
 * Names the feedback sources, each coded as a two-letter string: SF, SS or RF.
 */
package com.velvitix.android.Utils.Enum

enum class UserFeedbackEvents(val event: String) {
    SETTINGS_FEEDBACK("SF"),
    SETTINGS_SUGGESTIONS("SS"),
    RATING_FEEDBACK("RF")
}
