package app.model.response

import com.google.gson.annotations.SerializedName

/**
 * Unlike the Free and Paid variants, this class has no time field.
 */
data class ChatNow(
    @SerializedName("FEMALE")
    var fEMALE: Int = 0,
    @SerializedName("MALE")
    var mALE: Int = 0
)
