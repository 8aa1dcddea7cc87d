/*
 * Gson response for ending a conversation; message is nullable, so callers must allow it missing.
 */
package com.velvitix.android.data.remote.chat.endConvo.response

import com.google.gson.annotations.SerializedName

data class EndConvoResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("success")
    val success: Boolean
)
