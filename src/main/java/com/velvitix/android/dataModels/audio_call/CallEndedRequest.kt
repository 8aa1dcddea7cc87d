/*
 * Request body that reports the end of a call: which match it was, who ended it, and how long it
 * lasted, as a string.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * video is false unless the caller sets it. The other three fields are mutable and must be given.
 */
@Keep
class CallEndedRequest(
    @SerializedName("audio_match_id")
    var audio_match_id: String,
    @SerializedName("ended_by")
    var ended_by: String,
    @SerializedName("call_duration")
    var call_duration: String,
    @SerializedName("video")
    val video: Boolean = false
)
