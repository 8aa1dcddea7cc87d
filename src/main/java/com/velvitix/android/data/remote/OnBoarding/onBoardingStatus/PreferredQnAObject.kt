/*
 * Gson model of one selectable question option carrying category, code, type and display text;
 * only `selected` is a `var`, so selection state can change after parsing.
 */
package com.velvitix.android.data.remote.OnBoarding.onBoardingStatus

import com.google.gson.annotations.SerializedName

data class PreferredQnAObject(
    @SerializedName("category")
    val category: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("selected")
    var selected: Boolean,
    @SerializedName("text")
    val text: String,
    @SerializedName("type")
    val type: String
)
