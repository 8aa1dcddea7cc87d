/*
 * Holds one choice from a list as a key and a value, plus a selected flag that can be toggled
 * after parsing.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingStatus

import com.google.gson.annotations.SerializedName

data class KeySelectedValue(
    @SerializedName("key")
    val key: String,
    @SerializedName("selected")
    var selected: Boolean,
    @SerializedName("value")
    val value: String
)
