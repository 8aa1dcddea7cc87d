/*
 * Mutable Gson payload whose fields all have defaults, so it can be built empty and filled in
 * later.
 */
package app.network.request

import com.google.gson.annotations.SerializedName

data class CreateVideoRoomRequest(
    @SerializedName("watch_id") var watch_id: String?=null,
    @SerializedName("user_id") var user_id: String?=null,
    @SerializedName("is_private") var is_private: Boolean = false,
    @SerializedName("youtube_data") var youtube_data: MutableMap<String,Any>?=null
)
