/*
 * Pairs an Authentication value with the Body from this same package in one request object.
 */
package com.velvitix.android.DataModels.Feeds.FeedEvents.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class FeedEventRequest(
    val authentication: Authentication,
    val body: Body
)
