package app.audio.request

import com.google.gson.annotations.SerializedName

/**
 * Request body of an audio call
 */
data class AudioCallRequest(
    @SerializedName("chat_type")
    val chat_type: Int,

    @SerializedName("gender")
    val gender: String,

    @SerializedName("yob")
    val yob: String,

    @SerializedName("locale")
    val locale: String,

    @SerializedName("user_type")
    val userType: String,

    @SerializedName("user_id")
    val userId: String,

    @SerializedName("lat")
    val lat: Double,

    @SerializedName("long")
    val long: Double,

    @SerializedName("prefer_gender")
    var preferGender: String? = null,

    @SerializedName("deduct_coin")
    var deductCoin: Int? = null,

    @SerializedName("current_hrs")
    var currentHrs: Int? = null
)
