/*
 * Gson model of one room: who created it and when, its locale and country, who is connected as a
 * speaker or a user, and admin, host and topic-end flags.
 */
package app.room.response

import app.network.room.JoinSpeaker
import app.network.room.JoinUser
import com.google.gson.annotations.SerializedName

/**
 * Among the flags only isHost is nullable, so a missing isHost reads as null while a missing
 * is_admin or is_topic_end reads as false. createdAt and yob default to 0 in the same way.
 * joinedUsers holds plain strings, unlike the typed connected lists.
 */
data class Data(
    @SerializedName("connected_speakers")
    var connectedSpeakers: List<JoinSpeaker>?,
    @SerializedName("connected_users")
    var connectedUsers: List<JoinUser>?,
    @SerializedName("country")
    var country: String?,
    @SerializedName("created_at")
    var createdAt: Long,
    @SerializedName("created_by")
    var createdBy: String?,
    @SerializedName("created_name")
    var createdName: String?,
    @SerializedName("_id")
    var id: String?,
    @SerializedName("is_admin")
    var isAdmin: Boolean,
    @SerializedName("is_topic_end")
    var isTopicEnd: Boolean,
    @SerializedName("joined_users")
    var joinedUsers: List<String>?,
    @SerializedName("locale")
    var locale: String?,
    @SerializedName("yob")
    var yob: Int,
    @SerializedName("isHost")
    var isHost: Boolean?

)
