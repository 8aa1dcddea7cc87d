/*
 * Gson body pairing a report text with the id of the user to block; both may be null.
 */
package app.model.qna

import com.google.gson.annotations.SerializedName

data class QnAReportUserRequest(
    @SerializedName("reportText")
    val reportText: String?,

    @SerializedName("block_user_id")
    val blockUserId : String?
) {
    /**
     * The printed label block_user_id matches the JSON key rather than the property name.
     */
    override fun toString(): String =
        "QnAReportUserRequest(reportText=$reportText, block_user_id=$blockUserId)"
}
