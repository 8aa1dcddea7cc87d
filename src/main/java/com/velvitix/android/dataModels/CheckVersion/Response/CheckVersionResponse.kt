/*
 * Holds the parsed body of a version-check reply as a Gson model. Each property is filled from the
 * JSON key named in its SerializedName. LimitBody, ChatNow and SoftUpdate objects group related
 * settings. The rest are an app version number, image strings, feature flags, a chat-deletion day
 * count and base URLs, all read-only once built.
 */
package com.velvitix.android.DataModels.CheckVersion.Response

import com.google.gson.annotations.SerializedName

/**
 * Gson sets these fields by reflection, so a key missing from the JSON can leave even a non-null
 * property null. Only isDelivery and softUpdate declare that case in their types.
 */
data class CheckVersionResponse(
    @SerializedName("appVersion")
    val appVersion: Int,
    @SerializedName("avatar_image_50")
    val avatarImage50: String,
    @SerializedName("blur_pic_25")
    val blurPic25: String,
    @SerializedName("blur_pic_40")
    val blurPic40: String,
    @SerializedName("isContact")
    val isContact: Boolean,
    @SerializedName("isConvert")
    val isConvert: Boolean,
    @SerializedName("original_image")
    val originalImage: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("thumbnail_image_512")
    val thumbnailImage512: String,
    @SerializedName("feed_reply")
    val feedReply: LimitBody,
    @SerializedName("feed_create")
    val feedCreate: LimitBody,
    @SerializedName("chat_now_free")
    val chatNowFree: ChatNow,
    @SerializedName("chat_now_paid")
    val chatNowPaid: ChatNow,
    @SerializedName("isDelivery")
    val isDelivery: Boolean?,
    @SerializedName("soft_update")
    val softUpdate: SoftUpdate?,
    @SerializedName("isGoogleLogin")
    val isGoogleLogin: Boolean,
    @SerializedName("isFbLogin")
    val isFbLogin: Boolean,
    @SerializedName("isAnonScreen")
    val isAnonScreen: Boolean,
    @SerializedName("delete_chat_days")
    val deleteChatDaysCount: Int,
    @SerializedName("ngapp_base_url")
    val ngappBaseUrl: String,
    @SerializedName("feed_base_url")
    val feedBaseUrl: String,
    @SerializedName("bot_base_url")
    val botBaseUrl: String
)
