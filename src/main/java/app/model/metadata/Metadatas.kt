/*
 * Gson-mapped metadata holding nullable clientData and userId strings and a non-null isAdmin flag.
 */
package app.model.metadata

import com.google.gson.annotations.SerializedName

data class Metadatas(
    @SerializedName("clientData")
    val clientData: String?,
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("isAdmin")
    val isAdmin: Boolean
)
