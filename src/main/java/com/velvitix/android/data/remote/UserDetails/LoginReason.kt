/*
 * Gson maps a JSON object's community, key, text and selected fields; selected stays mutable after
 * parsing.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class LoginReason(
    @SerializedName("community")
    val community: String,
    @SerializedName("key")
    val key: String,
    @SerializedName("selected")
    var selected: Boolean,
    @SerializedName("text")
    val text: String
)
