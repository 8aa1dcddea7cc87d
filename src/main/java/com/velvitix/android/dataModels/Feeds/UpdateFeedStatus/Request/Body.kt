/*
 * Carries a feed id, player id, locale, integer status and reason string.
 */
package com.velvitix.android.DataModels.Feeds.UpdateFeedStatus.Request

data class Body(
    val feedId: String,
    val feedStatus: Int,
    val locale: String,
    val playerId: String,
    val reason: String
)
