/*
 * Gson fills three private integers from the JSON keys FEMALE, MALE and time.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class FeedReply(
    @SerializedName("FEMALE")
    private val fEMALE: Int,
    @SerializedName("MALE")
    private val mALE: Int,
    @SerializedName("time")
    private val time: Int
)
