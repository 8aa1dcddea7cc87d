/*
 * Holds the server's version-check reply as one immutable value that Gson fills from JSON, with no
 * logic of its own. Each @SerializedName ties a Kotlin property to its JSON key, so keys such as
 * audio_now_free or stomp_call_signalling_url map to camel-case names. Nested objects like
 * CoinCharges, SoftUpdate or PlanPrices are parsed into their own types. Lists such as
 * iceServerDetails, dailyClaim and alertListMessage arrive as collections. Callers read flags,
 * base URLs and coin amounts from it after a single parse, so there is no call order to keep.
 */
package app.model.response

import app.alert.AlertData
import app.network.schedule.ScheduleCallData
import com.google.gson.annotations.SerializedName

/**
 * The non-null Int and Boolean properties, such as appVersion, deleteChatDays or success, hold
 * primitive values. When Gson builds this class reflectively and one of their keys is missing,
 * they keep the JVM defaults 0 and false instead of failing, so a reply without success reads as
 * false. Nullable properties become null when their key is absent or null. No constructor here
 * takes zero arguments, so Gson's reflective path skips the Kotlin constructor, and the = null
 * defaults on roomCount and purchaseConfig only apply to instances built in code. isWatchTogether
 * and is_watch_together are separate JSON keys, read as a Boolean and an Int.
 */
data class CheckVersionResponse(
    @SerializedName("appVersion")
    val appVersion: Int,

    @SerializedName("appVersionIOS")
    val appVersionIOS: String?,

    @SerializedName("audio_now_free")
    val audioNowFree: AudioNowFree?,

    @SerializedName("audio_now_paid")
    val audioNowPaid: AudioNowPaid?,

    @SerializedName("avatar_image_50")
    val avatarImage50: String?,

    @SerializedName("blur_pic_25")
    val blurPic25: String?,

    @SerializedName("blur_pic_40")
    val blurPic40: String?,

    @SerializedName("bot_base_url")
    val botBaseUrl: String?,

    @SerializedName("chat_now_free")
    val chatNowFree: ChatNowFree?,

    @SerializedName("chat_now_paid")
    val chatNowPaid: ChatNowPaid?,

    @SerializedName("delete_chat_days")
    val deleteChatDays: Int,

    @SerializedName("feed_base_url")
    val feedBaseUrl: String?,

    @SerializedName("feed_create")
    val feedCreate: FeedCreate?,

    @SerializedName("feed_reply")
    val feedReply: FeedReply?,

    @SerializedName("iceServerDetails")
    val iceServerDetails: List<String>?,

    @SerializedName("isAnonScreen")
    val isAnonScreen: Boolean,

    @SerializedName("isAudioNew")
    val isAudioNew: Boolean,

    @SerializedName("isAudioNow")
    val isAudioNow: Boolean,

    @SerializedName("isChatNow")
    val isChatNow: Boolean,

    @SerializedName("isContact")
    val isContact: Boolean,


    @SerializedName("isConvert")
    val isConvert: Boolean,

    @SerializedName("isDelivery")
    val isDelivery: Boolean,

    @SerializedName("isFbLogin")
    val isFbLogin: Boolean,

    @SerializedName("isGoogleLogin")
    val isGoogleLogin: Boolean,

    @SerializedName("isQNA")
    val isQNA: Boolean,




    @SerializedName("ngapp_base_url")
    val ngappBaseUrl: String?,

    @SerializedName("original_image")
    val originalImage: String?,

    @SerializedName("socketServer")
    val socketServer: String?,

    @SerializedName("soft_update")
    val softUpdate: SoftUpdate?,

    @SerializedName("success")
    val success: Boolean,

    @SerializedName("thumbnail_image_512")
    val thumbnailImage512: String?,

    @SerializedName("tutorial_url")
    val tutorialUrl: String?,

    @SerializedName("signalling_url")
    val signallingUrl: String?,

    @SerializedName("video_now_free")
    val videoNowFree: VideoNowFree?,

    @SerializedName("video_now_paid")
    val videoNowPaid: VideoNowPaid?,

    @SerializedName("reveal")
    val reveal: Reveal?,

    @SerializedName("rooms_api_url")
    val roomsApiUrl: String?,

    @SerializedName("coin_charges")
    val coinCharges: CoinCharges?,

    @SerializedName("daily_claim")
    val dailyClaim: ArrayList<Int>?,

    @SerializedName("random_facts")
    val randomFacts: List<String>?,

    @SerializedName("plan_prices")
    val planPrices: PlanPrices?,

    @SerializedName("host_coins_on_action")
    val hostCoinsOnAction: HostCoinsOnAction?,

    @SerializedName("isWatchTogether")
    val isWatchTogether: Boolean?,

    @SerializedName("is_watch_together")
    val isWatchTogetherVersion: Int?,

    @SerializedName("is_velvitix_rooms")
    val isVelvitixRooms: Int?,

    @SerializedName("watch_together_url")
    val watchTogetherUrl: String?,

    @SerializedName("payment_per_min_timeout")
    val paymentPerMinTimeout: Int?,

    @SerializedName("schedule_call_data")
    val scheduleCallData: ScheduleCallData?,

    @SerializedName("stomp_call_signalling_url")
    val stompCallSignallingUrl: String?,

    @SerializedName("stomp_watch_signalling_url")
    val stompWatchSignallingUrl: String?,

    @SerializedName("stomp_rooms_signalling_url")
    val stompRoomsSignallingUrl: String?,

    @SerializedName("under_maintenance")
    val underMaintenance: Boolean?,

    @SerializedName("room_speaker_coin_deduct")
    val roomSpeakerCoinDeduct: Int,

    @SerializedName("room_creator_coin_deduct")
    val roomCreatorCoinDeduct: Int,

    @SerializedName("rooms_host_coin_gift")
    val roomsHostCoinGift: Int,

    /**
     * Room-create pushes are shown only while this is below 4.
     */
    @SerializedName("room_count")
    val roomCount: Int? = null,

    @SerializedName("show_daily_claim")
    val showDailyClaim: Boolean?,

    @SerializedName("plans")
    val plans: AndroidPlans?,

    @SerializedName("is_app_running")
    val isAppRunning: Boolean?,

    @SerializedName("show_alert_tab")
    val showAlertTab: Boolean?,

    @SerializedName("show_story_tab")
    val showStoryTab: Boolean?,

    @SerializedName("show_chat_tab")
    val showChatTab: Boolean?,

    @SerializedName("show_profile_tab")
    val showProfileTab: Boolean?,

    @SerializedName("show_room_tab")
    val showRoomTab: Boolean?,

    @SerializedName("alert_list_message")
    val alertListMessage: List<AlertData>?,

    @SerializedName("openvidu_url")
    val openviduUrl: String?,

    @SerializedName("purchase_config")
    val purchaseConfig: PurchaseConfig? = null,





    )
