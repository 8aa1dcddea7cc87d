/*
 * Single-field Gson body that sends a help or support message under the help_support_message key.
 */
package app.help.support

import com.google.gson.annotations.SerializedName

data class HelpSupportBody(
    @SerializedName("help_support_message")
    val helpSupportMessage: String
)
