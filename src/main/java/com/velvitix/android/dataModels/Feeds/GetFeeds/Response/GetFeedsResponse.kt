/*
 * Wraps a feeds reply: a success flag and a list of items that may be null.
 */
package com.velvitix.android.DataModels.Feeds.GetFeeds.Response

data class GetFeedsResponse(
    val feedData: List<FeedData>?,
    val success: Boolean
)
