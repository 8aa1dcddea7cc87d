/*
 * Carries four required, non-null strings: event, feedId, feedPlayerId and playerId.
 */
package com.velvitix.android.DataModels.Feeds.FeedEvents.Request

data class Body(
    val event: String,
    val feedId: String,
    val feedPlayerId: String,
    val playerId: String
)
