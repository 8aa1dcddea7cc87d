/*
 * Wraps a schedule reply: a success flag, an optional message and a nullable ScheduleCallData that
 * callers must null-check.
 */
package app.network.schedule

import com.google.gson.annotations.SerializedName

data class ScheduleApiResponse(
    @SerializedName("message")
    var message: String?,
    @SerializedName("schedule_call_data")
    var schedule_call_data: ScheduleCallData?,
    @SerializedName("success")
    var success: Boolean
)
