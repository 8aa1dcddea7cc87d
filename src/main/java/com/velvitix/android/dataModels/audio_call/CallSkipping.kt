/*
 * Records whether a call was skipped and by whom. skipped defaults to false and skippedby defaults
 * to null.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep

class CallSkipping(
    @SerializedName("skipped")
    val skipped: Boolean? = false,
    @SerializedName("skippedby")
    val skippedby:String? = null
)
