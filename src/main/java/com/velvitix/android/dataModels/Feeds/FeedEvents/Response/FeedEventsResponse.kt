/*
 * Holds a reply with a required status flag plus a nullable message and a nullable error string.
 */
package com.velvitix.android.DataModels.Feeds.FeedEvents.Response

data class FeedEventsResponse(
    val message: String?,
    val status: Boolean,
    val error: String?
)
