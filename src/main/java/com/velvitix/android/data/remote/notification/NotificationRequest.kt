/*
 * Describes a notification for a list of user ids: message, body, type, match id, time strings and
 * a blur flag.
 */
package com.velvitix.android.data.remote.notification

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The properties messageType and msg_time map to the JSON keys msgType and msgTime.
 */
data class NotificationRequest(

    @SerializedName("user_ids")
    val userIds: ArrayList<String>,

    @SerializedName("msgType")
    val messageType: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("body")
    val body: String,

    @SerializedName("notification_type")
    val notificationType: String,

    @SerializedName("match_id")
    val matchId: String,

    @SerializedName("isBlur")
    val isBlur: Boolean,

    @SerializedName("msgTime")
    val msg_time: String

)
