/*
 * Gson maps a JSON object's key, value and selected fields; only selected is mutable.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class MyBestTrait(
    @SerializedName("key")
    val key: String,
    @SerializedName("selected")
    var selected: Boolean,
    @SerializedName("value")
    val value: String
)
