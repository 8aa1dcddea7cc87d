/*
 * Same FEMALE and MALE Int pair as CreateFeed, parsed under CheckVersionResponse.feedCreate.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class FeedCreate(
    @SerializedName("FEMALE")
    val fEMALE: Int,
    @SerializedName("MALE")
    val mALE: Int
)
