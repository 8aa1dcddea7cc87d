/*
 * Wraps the shared authentication block and the feed-creation body into one request.
 */
package com.velvitix.android.DataModels.Feeds.CreateFeed.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class CreateFeedRequest(
    val authentication: Authentication,
    val body: Body
)
