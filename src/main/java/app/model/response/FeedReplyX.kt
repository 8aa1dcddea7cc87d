package app.model.response

import com.google.gson.annotations.SerializedName

/**
 * Keys are the uppercase strings "FEMALE" and "MALE"; a missing key reads as 0.
 */
data class FeedReplyX(@SerializedName("FEMALE")
                      val fEMALE: Int,
                      @SerializedName("MALE")
                      val mALE: Int)
