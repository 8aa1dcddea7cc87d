/*
 * A minimal room participant with a nullable user_id and name.
 */
package app.network.room

import com.google.gson.annotations.SerializedName

data class ConnectedUser(
    @SerializedName("user_id")
    var userId: String?,

    @SerializedName("name")
    var name: String?
)
