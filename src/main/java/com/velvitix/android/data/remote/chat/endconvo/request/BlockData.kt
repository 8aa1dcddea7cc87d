/*
 * Gson serializes BlockData as a report made of its text, the reported user's id and the
 * reporter's id.
 */
package com.velvitix.android.data.remote.chat.endConvo.request

import com.google.gson.annotations.SerializedName

data class BlockData(
    @SerializedName("report_text") val reportText: String,
    @SerializedName("reportee_user_id") val reporteeUserId: String,
    @SerializedName("reporter_user_id") val reporterUserId: String,
)
