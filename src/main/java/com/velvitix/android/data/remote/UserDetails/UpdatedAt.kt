/*
 * Gson reads a JSON object's "$date" field into the Long date.
 */
package com.velvitix.android.data.remote.UserDetails

import com.google.gson.annotations.SerializedName

data class UpdatedAt(
    @SerializedName("\$date")
    val date: Long
)
