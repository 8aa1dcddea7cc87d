/*
 * Gson parses optional audio and video coin values, and an absent key leaves its value null.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class HostCoinsOnAction(
    @SerializedName("audio") val audio: Int?,
    @SerializedName("video") val video: Int?
)
