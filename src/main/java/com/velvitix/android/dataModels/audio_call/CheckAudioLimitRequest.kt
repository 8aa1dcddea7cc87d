/*
 * Request body for a limit check on a user's calls. The user id is sent under the JSON key _id.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Unless set, video is false, deductCoin is 0 and preferGender is "ANYONE".
 */
@Keep
class CheckAudioLimitRequest(
    @SerializedName("_id")
    val id: String,
    @SerializedName("video")
    val video: Boolean = false,
    @SerializedName("deduct_coin")
    val deductCoin: Int = 0,
    @SerializedName("prefer_gender")
    val preferGender: String = "ANYONE"
)
