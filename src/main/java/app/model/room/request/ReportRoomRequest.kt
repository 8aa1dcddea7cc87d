/*
 * Report body whose user type, user id and room id are all nullable strings.
 */
package app.model.room.request

import com.google.gson.annotations.SerializedName

/**
 * Only isRoomReport and reportText are non-null, so every report must supply both.
 */
data class ReportRoomRequest(
    @SerializedName("report_user_type")
    val reportUserType: String?,

    @SerializedName("report_user_id")
    val reportUserId: String?,

    @SerializedName("room_id")
    val roomId: String?,

    @SerializedName("is_room_report")
    val isRoomReport : Boolean,

    @SerializedName("report_text")
    val reportText: String

)
