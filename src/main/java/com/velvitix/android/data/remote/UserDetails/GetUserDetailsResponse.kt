/*
 * Holds the parsed user-details reply: Gson fills each field from its JSON key, and a missing key
 * keeps its default, so success reads false.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class GetUserDetailsResponse(

    @SerializedName("data")
    val data: UserProfile? = null,

    @SerializedName("plain_data")
    val plainData: PlainData? = null,

    @SerializedName("success")
    val success: Boolean = false,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("is_follow")
    var isFollow: Boolean? = null,
)
