/*
 * Lists three about-yourself categories, each with an event string equal to its name.
 */
package com.velvitix.android.Utils.Enum

enum class AboutYourselfEnum(val event: String) {
    LOGIN_REASONS("LOGIN_REASONS"),
    MY_BEST_TRAIT("MY_BEST_TRAIT"),
    CHATMATE_TRAIT("CHATMATE_TRAIT")
}
