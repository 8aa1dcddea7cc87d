/*
 * Holds one string per language, read from the en, vi and es JSON keys.
 */
package com.velvitix.android.DataModels.CheckVersion.Response

import com.google.gson.annotations.SerializedName

data class TextObj(
    @SerializedName("en")
    val english: String,
    @SerializedName("vi")
    val vietnamese: String,
    @SerializedName("es")
    val spanish: String
)
