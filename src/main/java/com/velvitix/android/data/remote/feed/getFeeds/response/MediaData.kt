/*
 * Gson model for a feed item's media: a color code and an optional image URL.
 */
package com.velvitix.android.data.remote.feed.getFeeds.response

import com.google.gson.annotations.SerializedName

data class MediaData(@SerializedName("colorCode") val colorCode: String,
                     @SerializedName("imageUrl") val imageUrl: String?)
