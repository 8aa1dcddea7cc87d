/*
 * One ice-breaker entry read by Gson, holding its category, code, type, text string and a selected
 * flag.
 */
package com.velvitix.android.data.remote.feed.getIceBreakers

import com.google.gson.annotations.SerializedName

data class Text(
    @SerializedName("category")
    val category: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("selected")
    val selected: Boolean,
    @SerializedName("text")
    val text: String,
    @SerializedName("type")
    val type: String
)
