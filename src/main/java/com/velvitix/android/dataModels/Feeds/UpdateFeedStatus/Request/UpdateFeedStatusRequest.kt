/*
 * Pairs authentication data with the feed status body in one request.
 */
package com.velvitix.android.DataModels.Feeds.UpdateFeedStatus.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class UpdateFeedStatusRequest(
    val authentication: Authentication,
    val body: Body
)
