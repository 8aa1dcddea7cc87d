/*
 * Gson request body holding one required reason string for account deletion.
 */
package com.velvitix.android.data.remote.deleteAccount.request

import com.google.gson.annotations.SerializedName

data class DeleteAccountRequest(
    @SerializedName("reason")
    val reason: String
)
