/*
 * Request body that Gson serializes for creating a feed post; hashtag is its only nullable field,
 * and mediaData nests a colour code.
 */
package com.velvitix.android.data.remote.feed.createFeeds.request

import com.google.gson.annotations.SerializedName

data class CreateFeedsRequest(
    @SerializedName("code") val code: String,
    @SerializedName("feedText") val feedText: String,
    @SerializedName("feedType") val feedType: String,
    @SerializedName("hashtag") val hashtag: String?,
    @SerializedName("mediaData") val mediaData: MediaData
)
