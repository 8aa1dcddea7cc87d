/*
 * Gson model pairing an audio count with an audio time; both default to zero, and @Keep shields
 * the class from shrinking.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AudioLogs(
    @SerializedName("audioNowCount")
    val audioNowCount: Int = 0,
    @SerializedName("audio_time")
    val audio_time: Long = 0L
)
