// Stands in for the app's own backend, written for this app: the settings the server keeps, the
// check-version config document built from them, and the content it serves (onboarding options,
// icebreakers, feelings).
package backend

private fun g(male: Int, female: Int) = mapOf("MALE" to male, "FEMALE" to female)
private fun g(male: Int, female: Int, time: Int) = mapOf("MALE" to male, "FEMALE" to female, "time" to time)

/** One choice the app offers in onboarding or profile editing: a key and its text. */
class Choice(val key: String, val text: String, val community: String? = null)

/** One QnA question ([BackendSettings.questions]) or icebreaker ([BackendSettings.iceBreakers]). */
class Question(val code: String, val category: String, val text: String, val type: String = "text")

/**
 * What the server is set to; everything may be changed while it runs. The URLs left null are
 * the stand-in's own base URL.
 */
class BackendSettings {
    // versions and switches: a current install (the app's own version code) needs no update
    var appVersion = com.velvitix.android.BuildConfig.VERSION_CODE
    var softUpdateVersion = com.velvitix.android.BuildConfig.VERSION_CODE
    var softUpdateTexts = mapOf(
        "header_text" to mapOf("en" to "Update available", "vi" to "Có bản cập nhật", "es" to "Actualización disponible"),
        "body_text" to mapOf("en" to "A newer version is ready.", "vi" to "Đã có phiên bản mới.", "es" to "Hay una versión nueva."))
    var underMaintenance = false
    var appRunning = true
    var tabs = linkedMapOf("show_alert_tab" to true, "show_story_tab" to true, "show_chat_tab" to true,
        "show_profile_tab" to true, "show_room_tab" to true)
    var features = linkedMapOf("isAnonScreen" to false, "isAudioNew" to true, "isAudioNow" to true, "isChatNow" to true,
        "isContact" to false, "isConvert" to true, "isDelivery" to true, "isFbLogin" to true, "isGoogleLogin" to true,
        "isQNA" to false, "isWatchTogether" to true, "show_daily_claim" to false)
    var watchTogetherVersion = 1
    var roomsVersion = 1

    // coins
    var signUpBonus = 100
    /** Coins a rewarded ad earns (the server's amount, not the one the client reports). */
    var adReward = 10
    /** Time between two daily claims (the rewarded check-in). */
    var dailyClaimMillis = 86_400_000L
    /** Coins each action costs, by gender (config `coin_charges`). */
    var coinCharges: MutableMap<String, Map<String, Int>> = linkedMapOf(
        "create_feed" to g(10, 0), "feed_reply" to g(20, 0), "feed_like" to g(0, 0), "chat_now" to g(10, 0),
        "audio_chat" to g(10, 0), "audio_to_video" to g(20, 0), "video_chat" to g(20, 0), "commentReply" to g(10, 0),
        "watchTogetherReq" to g(10, 0), "velvitixRoomsReq" to g(10, 0))
    var inviteCoins = 5
    var chatNowFree = g(3, 10, 24)
    var chatNowPaid = g(10, 0, 24)
    var audioNowFree = g(3, 10, 24)
    var audioNowPaid = g(10, 0, 24)
    var videoNowFree = g(1, 5, 24)
    var videoNowPaid = g(20, 0, 24)
    var feedCreateLimit = g(5, 10)
    var feedReplyLimit = g(10, 20, 24)
    var hostCoinsOnAction = mapOf("audio" to 2, "video" to 4)
    var dailyClaim = listOf(5, 10, 15, 20, 25, 30, 50)
    var roomSpeakerCoinDeduct = 5
    var roomCreatorCoinDeduct = 10
    var roomsHostCoinGift = 5
    var paymentPerMinTimeout = 30
    /** Seconds a random call lasts (MATCH_FOUND callTime). */
    var callSeconds = 180
    var revealChatCount = 10
    var deleteChatDays = 7
    /** Prices by plan or sku (config `plan_prices`, Razorpay order totals). */
    var planPrices = linkedMapOf("purchase_1_time" to 99, "reply_privately_one_week" to 49, "reply_privately_one_month" to 149,
        "reply_privately_three_month" to 349, "reply_privately_six_month" to 599, "coins_100" to 99, "coins_500" to 399)
    /** Play products: one-time sku to coins, subscription sku to days (config `plans`). */
    var oneTimePlans = linkedMapOf("coins_100" to 100, "coins_500" to 500)
    var subscriptionPlans = linkedMapOf("reply_privately_one_week" to 7, "reply_privately_one_month" to 30)

    // moderation and chat
    var reportsToBlock = 3
    var softBlockMinutes = 60
    /** Hours a story / QnA / call chat request stays open. */
    var requestHours = 8
    /** Chat matches go to Firestore `chatdata/...` (the live chat list listens there) or else RTDB `friends/...`. */
    var chatOnFirestore = true

    // content
    var alerts = mutableListOf(mapOf("date" to "2024-01-01", "message" to "Welcome! Be kind to each other."))
    var randomFacts = listOf("Most people reply within a minute.", "Voice stories get twice the replies.")
    var loginReasons = listOf(Choice("login_1", "Make new friends", "friends"), Choice("login_2", "Chat and have fun", "fun"),
        Choice("login_3", "Find someone to talk to", "talk"), Choice("login_4", "Practise a language", "language"))
    var traits = listOf(Choice("1", "Funny"), Choice("2", "Kind"), Choice("3", "Curious"), Choice("4", "Calm"),
        Choice("5", "Adventurous"), Choice("6", "Honest"))
    var interests = listOf(Choice("music", "Music"), Choice("movies", "Movies"), Choice("travel", "Travel"),
        Choice("sports", "Sports"), Choice("books", "Books"), Choice("food", "Food"))
    var philosophy = linkedMapOf("drinking" to listOf("Never", "Socially", "Often"), "smoking" to listOf("Never", "Sometimes", "Often"),
        "pets" to listOf("Dog person", "Cat person", "Neither"))
    var questions = listOf(Question("question_11", "fun", "What always makes you laugh?"),
        Question("question_12", "fun", "Your favourite film?"), Question("question_13", "life", "Where would you live if you could?"),
        Question("question_14", "life", "What are you proud of?"), Question("question_15", "life", "Morning or night?"))
    var iceBreakers = listOf(Question("ice_1", "fun", "Two truths and a lie: go!", "icebreaker"),
        Question("ice_2", "fun", "Describe your day in three emojis", "icebreaker"),
        Question("ice_3", "deep", "What are you grateful for today?", "question"))
    var feelings = listOf("Happy", "Bored", "Excited", "Lonely", "Chill")
    var feedColors = listOf("#FF6F61", "#6B5B95", "#88B04B", "#F7CAC9", "#92A8D1")

    // URLs (null: this stand-in)
    var apiUrl: String? = null
    var feedUrl: String? = null
    var botUrl: String? = null
    var roomsUrl: String? = null
    var watchTogetherUrl: String? = null
    var openviduUrl: String? = null
    var callSignallingUrl: String? = null
    var watchSignallingUrl: String? = null
    var roomsSignallingUrl: String? = null
    var socketServer: String? = null
    var iceServers: List<String>? = null

    /** The check-version document (app/model/response/CheckVersionResponse) for a client in [country]. */
    fun config(base: String, country: String?): Map<String, Any?> {
        val rest = "$base/"
        val host = base.substringAfter("://").substringBefore(':')
        val images = "$base/profile/profile_"
        return linkedMapOf<String, Any?>(
            "success" to true,
            "appVersion" to appVersion, "appVersionIOS" to appVersion.toString(),
            "soft_update" to mapOf("android_version_code" to softUpdateVersion, "ios_version_code" to softUpdateVersion.toString(),
                "texts" to softUpdateTexts),
            "under_maintenance" to underMaintenance, "is_app_running" to appRunning,
            "bot_base_url" to (botUrl ?: rest), "feed_base_url" to (feedUrl ?: rest), "ngapp_base_url" to (apiUrl ?: rest),
            "rooms_api_url" to (roomsUrl ?: rest), "watch_together_url" to (watchTogetherUrl ?: base),
            "openvidu_url" to (openviduUrl ?: rest), "signalling_url" to base,
            "stomp_call_signalling_url" to (callSignallingUrl ?: base), "stomp_watch_signalling_url" to (watchSignallingUrl ?: base),
            "stomp_rooms_signalling_url" to (roomsSignallingUrl ?: base), "socketServer" to (socketServer ?: host),
            "iceServerDetails" to (iceServers ?: listOf("stun:$host:3478", "turn:$host:3478")),
            "avatar_image_50" to images, "blur_pic_25" to images, "blur_pic_40" to images, "original_image" to images,
            "thumbnail_image_512" to images, "tutorial_url" to null,
            "chat_now_free" to chatNowFree, "chat_now_paid" to chatNowPaid, "audio_now_free" to audioNowFree,
            "audio_now_paid" to audioNowPaid, "video_now_free" to videoNowFree, "video_now_paid" to videoNowPaid,
            "feed_create" to feedCreateLimit, "feed_reply" to feedReplyLimit,
            "coin_charges" to LinkedHashMap<String, Any?>(coinCharges).apply { put("invite", inviteCoins) },
            "host_coins_on_action" to hostCoinsOnAction, "daily_claim" to dailyClaim, "plan_prices" to planPrices,
            "plans" to mapOf("android" to mapOf("one_time" to oneTimePlans, "subscriptions" to subscriptionPlans)),
            "purchase_config" to mapOf("coins_config" to mapOf("one_time_coins" to oneTimePlans)),
            "room_speaker_coin_deduct" to roomSpeakerCoinDeduct, "room_creator_coin_deduct" to roomCreatorCoinDeduct,
            "rooms_host_coin_gift" to roomsHostCoinGift, "payment_per_min_timeout" to paymentPerMinTimeout,
            "reveal" to mapOf("reveal_chat_count" to revealChatCount), "delete_chat_days" to deleteChatDays,
            "is_watch_together" to watchTogetherVersion, "is_velvitix_rooms" to roomsVersion,
            "schedule_call_data" to mapOf("call_time" to "5PM-9PM", "chat_type" to 1, "is_active" to false),
            "random_facts" to randomFacts, "alert_list_message" to alerts, "country_code" to country,
        ).apply { putAll(features); putAll(tabs) }
    }
}
