package app.model.response

import com.google.gson.annotations.SerializedName

/**
 * Most charges share the ChatNow shape, and both feed entries share FeedReplyX. Changing
 * either class changes how all of those keys are parsed. An absent invite stays null.
 */
data class CoinCharges(
    @SerializedName("create_feed")
    val createFeed: CreateFeed?,
    @SerializedName("feed_reply")
    val feedReply: FeedReplyX?,
    @SerializedName("feed_like")
    val feedLike: FeedReplyX?,
    @SerializedName("chat_now")
    val chatNow: ChatNow?,
    @SerializedName("invite")
    val invite: Int?,
    @SerializedName("audio_chat")
    val audioChat: ChatNow?,
    @SerializedName("audio_to_video")
    val audioToVideo: ChatNow?,
    @SerializedName("video_chat")
    val videoChat: ChatNow?,
    @SerializedName("commentReply")
    val commentReply: ChatNow?,
    @SerializedName("watchTogetherReq")
    val watchTogetherReq: ChatNow?,
    @SerializedName("velvitixRoomsReq")
    val velvitixRoomsReq: ChatNow?,
)
