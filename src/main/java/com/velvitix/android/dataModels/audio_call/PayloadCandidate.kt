/*
 * Holds one connection candidate: its text under the key sdp, its media line index sdpMLineIndex,
 * and its media id sdpMid. MyCandidateModel wraps it.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PayloadCandidate(
    @SerializedName("sdp")
    val sdp: String,
    @SerializedName("sdpMLineIndex")
    val sdpMLineIndex: Int,
    @SerializedName("sdpMid")
    val sdpMid: String
)
