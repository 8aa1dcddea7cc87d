/*
 * Gson target whose defaults (null data and message, success false) apply when the JSON omits
 * those keys.
 */
package app.network.response

import app.video.dto.VideoRoomData
import com.google.gson.annotations.SerializedName

data class ChatResponse(
    @SerializedName("data") var data: VideoRoomData? = null,
    @SerializedName("message") var message:String?=null,
    @SerializedName("success") var success: Boolean= false
)
