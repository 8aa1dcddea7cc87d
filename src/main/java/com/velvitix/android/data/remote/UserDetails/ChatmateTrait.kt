/*
 * Gson fills this from a JSON object's key, value and selected fields; selected stays mutable.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class ChatmateTrait(
    @SerializedName("key")
    val key: String,
    @SerializedName("selected")
    var selected: Boolean,
    @SerializedName("value")
    val value: String
)
