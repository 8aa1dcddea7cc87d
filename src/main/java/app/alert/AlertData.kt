/*
 * Gson model pairing an alert's date string with its message text.
 */
package app.alert

import com.google.gson.annotations.SerializedName

data class AlertData(
    @SerializedName("date") var date: String? = null, @SerializedName("message") var message: String? = null
)
