/*
 * Wraps a PayloadCandidate and a type string so that both travel as one JSON object under payload
 * and type.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MyCandidateModel(
    @SerializedName("payload")
    val payload: PayloadCandidate,
    @SerializedName("type")
    val type: String
)
