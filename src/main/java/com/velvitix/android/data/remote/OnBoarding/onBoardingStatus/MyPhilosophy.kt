/*
 * Gson model pairing a key with a list of string values and a read-only selection flag.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingStatus

import com.google.gson.annotations.SerializedName

data class MyPhilosophy(
    @SerializedName("key")
    val key: String,
    @SerializedName("selected")
    val selected: Boolean,
    @SerializedName("value")
    val value: List<String>
)
