/*
 * Pairs an Authentication value with the Body from this package, not the FeedEvents Body.
 */
package com.velvitix.android.DataModels.Feeds.GetFeeds.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class GetFeedsBody(
    val authentication: Authentication,
    val body: Body
)
