/*
 * Gson fills the private FEMALE, MALE and time integers for the paid video-now data.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class VideoNowPaid(
    @SerializedName("FEMALE") private val fEMALE: Int,
    @SerializedName("MALE") private val mALE: Int,
    @SerializedName("time") private val time: Int
)
