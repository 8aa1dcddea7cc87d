/*
 * Holds a required user id and a nullable video id for Gson.
 */
package app.network.request

import com.google.gson.annotations.SerializedName

data class ChatRequest(
    @SerializedName("video_id") val video_id: String?,
    @SerializedName("user_id") val user_id: String,
)
