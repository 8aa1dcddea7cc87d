/*
 * Holds an SDP description string and its type. Both are non-null and are serialized under sdp and
 * type.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Payload(
    @SerializedName("sdp")
    val sdp: String,
    @SerializedName("type")
    val type: String
)
