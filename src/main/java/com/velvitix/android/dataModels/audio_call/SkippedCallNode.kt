/*
 * Records a skipped call with the time it was skipped and the ids of the match and the matched
 * user.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * skipped_time defaults to the four-letter string "null", not to a null value. A null check will
 * therefore not catch an unset time.
 */
@Keep

class SkippedCallNode(
    @SerializedName("skipped")
    val skipped: Boolean? = false,
    @SerializedName("skipped_time")
    val skipped_time: String? = "null",
    @SerializedName("matchId")
    val matchId:String? = null,
    @SerializedName("matchUserId")
    val matchUserId:String? = null
)
