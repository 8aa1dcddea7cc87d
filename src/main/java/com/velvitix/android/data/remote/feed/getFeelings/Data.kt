/*
 * Payload of a feelings response, mapping JSON color and feelings string arrays.
 */
package com.velvitix.android.data.remote.feed.getFeelings

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("color")
    val color: List<String>,
    @SerializedName("feelings")
    val feelings: List<String>
)
