/*
 * Mutable model of a message being replied to, read through Gson's SerializedName keys and by
 * Firebase Realtime Database.
 */
package com.velvitix.android.data.remote.chat

import androidx.annotation.Keep
import com.google.firebase.database.IgnoreExtraProperties
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from removing it, IgnoreExtraProperties lets Firebase skip stored keys with
 * no field here, and all-null defaults give a no-argument constructor.
 */
@Keep
@IgnoreExtraProperties
class ReplyData(
    @SerializedName("attachmentType")
    var attachmentType: Int? = null,

    @SerializedName("body")
    var body: String? = null,

    @SerializedName("messageId")
    var messageId: String? = null,

    @SerializedName("attachmentBody")
    var attachmentBody: String? = null
)
