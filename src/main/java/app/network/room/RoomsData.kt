/*
 * A room snapshot that nests lists of ConnectedSpeaker and ConnectedUser beside the creator's
 * details and flags.
 */
package app.network.room

import com.google.gson.annotations.SerializedName

/**
 * The two lists are var and can be swapped wholesale; created_at is a Long, while yob, age and
 * distance are plain Ints.
 */
data class RoomsData(

    @SerializedName("connected_speakers")
    var connectedSpeakers: List<ConnectedSpeaker>,

    @SerializedName("connected_users")
    var connectedUsers: List<ConnectedUser>,

    @SerializedName("created_at")
    val createdAt: Long,

    @SerializedName("created_by")
    val createdBy: String,

    @SerializedName("created_name")
    val createdName: String,

    @SerializedName("is_admin")
    val isAdmin: Boolean,

    @SerializedName("is_topic_end")
    val isTopicEnd: Boolean,

    @SerializedName("talk_room")
    val talkRoom: String,
    @SerializedName("yob")
    val yob: Int,
    @SerializedName("age")
    val age: Int,
    @SerializedName("distance")
    val distance: Int
)
