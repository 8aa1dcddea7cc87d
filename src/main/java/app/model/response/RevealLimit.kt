/*
 * Gson writes the private limit field, which stays null unless the JSON supplies limit.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

class RevealLimit {
    @SerializedName("limit")
    private val limit: Int? = null
}
