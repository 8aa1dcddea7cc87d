/*
 * A schedule filter with three optional strings, gender, matchGender and time, each bound to a
 * fixed JSON key.
 */
package app.network.schedule

import com.google.gson.annotations.SerializedName

class ScheduleFilter(

    @SerializedName("gender")
    val gender: String?,

    @SerializedName("matchGender")
    val matchGender: String?,

    @SerializedName("time")
    val time: String?
) {
}
