/*
 * Gson payload that describes a user report. The defaults let it be built with only some fields
 * set, with age kept as the string "0" and type as "error".
 */
package com.velvitix.android.data.remote.UserDetails

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportUserData(
    @SerializedName("user_id")
    val user_id: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("age")
    val age: String = "0",
    @SerializedName("type")
    val type: String = "error",
    @SerializedName("feed_text")
    val feed_text: String = "",
    @SerializedName("gender")
    val gender: String = "",
)
