/*
 * Holds feed-creation fields; mediaData and country_code are nullable, so either may be sent as
 * null.
 */
package com.velvitix.android.DataModels.Feeds.CreateFeed.Request

data class Body(
    val feedData: FeedData,
    val hashtag: String,
    val isAnonymous: Boolean,
    val playerId: String,
    val userHashtag: List<String>,
    val mediaData : MediaData?,
    val country_code : String?
)
