/*
 * Gson model of one login reason option; `selected` is the only mutable field, so the choice can
 * be toggled after parsing.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingStatus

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
