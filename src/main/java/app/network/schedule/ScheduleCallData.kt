/*
 * Holds one scheduled call's settings, with call_time kept as a raw string and not parsed here.
 */
package app.network.schedule

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a reply that leaves out any key still maps.
 */
data class ScheduleCallData(
    @SerializedName("call_time")
    var callTime: String?,
    @SerializedName("chat_type")
    var chat_type: Int?,
    @SerializedName("gender")
    var gender: String?,
    @SerializedName("is_active")
    var is_active: Boolean?,
    @SerializedName("matchGender")
    var matchGender: String?
)
