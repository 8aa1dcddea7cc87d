/*
 * Carries a required isFirst flag and playerId, while last_id and country_code may be null.
 */
package com.velvitix.android.DataModels.Feeds.GetFeeds.Request

data class Body(
    val isFirst: Boolean,
    val playerId: String,
    val last_id: String?,
    val country_code: String?
)
