/*
 * Carries user_id, remove_user_id and room as non-null mutable strings for Gson.
 */
package app.network.request

import com.google.gson.annotations.SerializedName

data class RemoveUserRequest (
    @SerializedName("user_id") var user_id: String,
    @SerializedName("remove_user_id") var remove_user_id: String,
    @SerializedName("room") var room: String,
)
