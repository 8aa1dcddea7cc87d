/*
 * Gson payload for a report, carrying the report text and the reportee and reporter user IDs as
 * non-null strings.
 */
package com.velvitix.android.data.remote.chat.report

import com.google.gson.annotations.SerializedName

data class BlockData(
    @SerializedName("report_text")
    val reportText: String,
    @SerializedName("reportee_user_id")
    val reporteeUserId: String,
    @SerializedName("reporter_user_id")
    val reporterUserId: String
)
