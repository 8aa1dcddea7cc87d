/*
 * Holds a user's gender, online flag and last-online Long value.
 */
package com.velvitix.android.data.remote.firebasePresence

import com.google.gson.annotations.SerializedName

data class UserPresenceFirebase(

    @SerializedName("gender")
    val gender: String,

    @SerializedName("isOnline")
    val isOnline: Boolean,

    @SerializedName("lastOnline")
    val lastOnline: Long

) {
    /**
     * The no-argument constructor builds an offline instance with empty gender and lastOnline
     * zero.
     */
    constructor() : this("", false, 0)
}
