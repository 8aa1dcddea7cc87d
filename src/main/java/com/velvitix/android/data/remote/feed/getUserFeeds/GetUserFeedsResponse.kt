/*
 * Gson-mapped user feeds response; data is nullable, so callers must handle a missing list.
 */
package com.velvitix.android.data.remote.feed.getUserFeeds

import com.google.gson.annotations.SerializedName

data class GetUserFeedsResponse(
    @SerializedName("data")
    val `data`: List<UserFeedsData>?,
    @SerializedName("success")
    val success: Boolean
)
