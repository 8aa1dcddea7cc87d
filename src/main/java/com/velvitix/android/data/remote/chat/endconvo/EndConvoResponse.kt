/*
 * Gson-mapped reply to ending a conversation; if a field is absent, message stays null and success
 * stays false.
 */
package com.velvitix.android.data.remote.chat.endconvo

import com.google.gson.annotations.SerializedName

data class EndConvoResponse(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("success")
    var success: Boolean = false
)
