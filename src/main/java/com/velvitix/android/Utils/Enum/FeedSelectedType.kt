/*
 * Names the feed filter choices, whose strings are capitalised labels: Recent and Nearby.
 */
package com.velvitix.android.Utils.Enum

enum class FeedSelectedType(val event: String) {
    RECENT("Recent"),
    NEARBY("Nearby"),
}
