/*
 * Gson wrapper for a feed page: a nullable list of feed items and a success flag.
 */
package com.velvitix.android.data.remote.feed.getFeeds.response

import com.google.gson.annotations.SerializedName

data class GetFeedsResponse(@SerializedName("data") val data: List<Data>?,
                            @SerializedName("success") val success: Boolean)
