/*
 * Gson body with one displayed_user_id string, named exactly like its JSON key.
 */
package com.velvitix.android.data.remote.displayedUserId

import com.google.gson.annotations.SerializedName

data class DisplayedUserIdRequest(
    @SerializedName("displayed_user_id")
    val displayed_user_id: String
)
