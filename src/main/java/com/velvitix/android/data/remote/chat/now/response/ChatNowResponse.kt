/*
 * Gson reply to a chat-now request that says whether the call succeeded and whether a match was
 * found.
 */
package com.velvitix.android.data.remote.chat.now.response

import com.google.gson.annotations.SerializedName

/**
 * appMatchId reads app_match_id and blockStatus reads block_status, and absent keys leave false or
 * null.
 */
data class ChatNowResponse(
    @SerializedName("message")
    var message: String? = null,

    @SerializedName("success")
    var success: Boolean = false,

    @SerializedName("isMatchFound")
    var isMatchFound: Boolean = false,

    @SerializedName("app_match_id")
    var appMatchId: String? = null,

    @SerializedName("block_status")
    var blockStatus: String? = null
)
