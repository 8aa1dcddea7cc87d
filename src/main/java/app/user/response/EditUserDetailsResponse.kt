package app.user.response

import com.google.gson.annotations.SerializedName

/**
 * Data class: equals, hashCode and toString are generated from message and success only.
 */
data class EditUserDetailsResponse
/**
 * This class is used to store the response of edit user details api
 */(

    /**
     * message is used to store the message from response
     */
    @SerializedName("message")
    val message: String?,

    /**
     * success is used to store the success status from response
     */
    @SerializedName("success")
    val success: Boolean,
)
