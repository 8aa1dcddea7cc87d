/*
 * Wraps a Payload, which holds SDP text and its own type, together with an outer type string.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MySDPModel(
    @SerializedName("payload")
    val payload: Payload,
    @SerializedName("type")
    val type: String
)
