/*
 * Holds one logged API exchange as JSON, and Gson maps each property to the key named in its
 * annotation.
 */
package logging.api

import com.google.gson.annotations.SerializedName

/**
 * Only request may be null, while response, time and url are non-null strings.
 */
data class LogApiRequest(

    @SerializedName("request")
    val request: String?,

    @SerializedName("response")
    val response: String,

    @SerializedName("time")
    val time: String,

    @SerializedName("url")
    val url: String

)
