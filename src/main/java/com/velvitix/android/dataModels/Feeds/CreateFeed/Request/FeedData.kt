/*
 * Holds the feed text together with an integer feed type value.
 */
package com.velvitix.android.DataModels.Feeds.CreateFeed.Request

data class FeedData(
    val feedText: String,
    val feedType: Int
)
