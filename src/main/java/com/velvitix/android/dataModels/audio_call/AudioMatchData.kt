/*
 * Holds a matchmaking result for an audio call as read from JSON: who was matched, their profile
 * details, waiting and call timing values, and whether this side is the host. Gson fills each
 * field from the key named in its @SerializedName annotation.
 */
package com.velvitix.android.dataModels.audio_call

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AudioMatchData(
    @SerializedName("audio_match_id")
    val audio_match_id: String? = null,
    @SerializedName("call_time")
    val call_time: Int? = 0,
    @SerializedName("gender")
    val gender: String? = null,
    @SerializedName("interests")
    val interests: List<String?>? = null,
    @SerializedName("isMatchFound")
    val isMatchFound: Boolean? = false,
    @SerializedName("match_userid")
    val match_userid: String? = "",
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("success")
    val success: Boolean? = null,
    @SerializedName("type")
    val type: String? = "",
    @SerializedName("waiting_time")
    val waiting_time: Int? = 0,
    @SerializedName("yob")
    val yob: Int? = null,
    @SerializedName("game_url")
    val game_url: String? = null,
    @SerializedName("match_user_type")
    val match_user_type: String = "",
    @SerializedName("isHost")
    val isHost: Boolean? = false,
    @SerializedName("video_blur_time")
    val video_blur_time: Int? = null,

    )
