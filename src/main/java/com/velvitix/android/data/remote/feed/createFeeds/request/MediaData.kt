/*
 * Nested media payload of a feed-creation request, holding only the colorCode string.
 */
package com.velvitix.android.data.remote.feed.createFeeds.request

import com.google.gson.annotations.SerializedName

data class MediaData(
    @SerializedName("colorCode") val colorCode: String
)
