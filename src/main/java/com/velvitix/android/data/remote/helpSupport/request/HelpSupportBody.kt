/*
 * Request body whose single field Gson writes under the help_support_message key.
 */
package com.velvitix.android.data.remote.helpSupport.request

import com.google.gson.annotations.SerializedName

data class HelpSupportBody(
    @SerializedName("help_support_message")
    val helpSupportMessage: String
)
