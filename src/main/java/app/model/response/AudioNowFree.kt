/*
 * Gson model with FEMALE, MALE and time integer fields, each defaulting to zero.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class AudioNowFree(
    @SerializedName("FEMALE")
    var fEMALE: Int = 0,
    @SerializedName("MALE")
    var mALE: Int = 0,
    @SerializedName("time")
    var time: Int = 0
)
