/*
 * Gson model with FEMALE and MALE integer fields, both defaulting to zero when absent.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class ChatNow(
    @SerializedName("FEMALE")
    var female: Int = 0,
    @SerializedName("MALE")
    var male: Int = 0
)
