/*
 * Holds a boolean status plus an optional message and optional error text.
 */
package com.velvitix.android.DataModels.Feeds.UpdateFeedStatus.Response

data class UpdateFeedStatusResponse(
    val message: String?,
    val status: Boolean,
    val error: String?
)
