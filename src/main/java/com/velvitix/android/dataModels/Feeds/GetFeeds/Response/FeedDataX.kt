/*
 * Holds a feed item's text and an Int code for its type.
 */
package com.velvitix.android.DataModels.Feeds.GetFeeds.Response

import java.io.Serializable

data class FeedDataX(
    val feedText: String,
    val feedType: Int
): Serializable
