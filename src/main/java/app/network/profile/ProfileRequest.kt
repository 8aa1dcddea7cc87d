/*
 * Holds a user's contact and location details as a request body, with each property bound by
 * @SerializedName to a fixed JSON key.
 */
package app.network.profile

import com.google.gson.annotations.SerializedName
import com.velvitix.android.data.remote.UserDetails.Location2

/**
 * Every property is private, so only reflection-based serialization reads them; areaCode may be
 * left out and is then null.
 */
class ProfileRequest(

    @SerializedName("phoneNumber")
    private val phoneNumber: String?,

    @SerializedName("emailId")
    private val emailId: String?,

    @SerializedName("city")
    private val city: String?,

    @SerializedName("country")
    private val country: String?,

    @SerializedName("location")
    private val location: Location2?,

    @SerializedName("locale")
    private val locale: String?,

    @SerializedName("areaCode")
    private val areaCode: Int? = null
)
