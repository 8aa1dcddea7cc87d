/*
 * Holds the result of creating a feed: its id, a status flag and an error that may be null.
 */
package com.velvitix.android.DataModels.Feeds.CreateFeed.Response

data class CreateFeedResponse(val feedId: String, val status: Boolean, val error: String?)
