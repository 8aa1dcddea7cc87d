/*
 * Gson model of an audio call entry; call_time is a nullable String that defaults to the text "0L"
 * when the constructor omits it.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AudioCallData(
    @SerializedName("user_id")
    var user_id: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("call_time")
    var call_time: String? = "0L",
)
