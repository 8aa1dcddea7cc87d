/*
 * Describes a push message to one user: a string-to-string payload map plus a type label,
 * serialized by Gson.
 */
package app.audio.request

import com.google.gson.annotations.SerializedName

class PushMessageRequest(
    @field:SerializedName("sendToUserId") private val sendToUserId: String,
    @field:SerializedName("data") private val data: Map<String, String>, @field:SerializedName(
        "type"
    ) private val type: String
)
