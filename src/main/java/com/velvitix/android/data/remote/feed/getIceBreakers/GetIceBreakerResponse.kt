/*
 * Gson-mapped ice-breaker response carrying a success flag, colour strings and a list of Text
 * entries.
 */
package com.velvitix.android.data.remote.feed.getIceBreakers

import com.google.gson.annotations.SerializedName

data class GetIceBreakerResponse(
    @SerializedName("color")
    val color: List<String>,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("text")
    val text: List<Text>
)
