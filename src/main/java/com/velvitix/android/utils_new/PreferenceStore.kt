/*
 * Keeps app state between launches in two private SharedPreferences files: user_pref, which the
 * companion's clearUserPrefs empties, and user_token, which it leaves alone. Simple values pass
 * straight through typed getters and setters that each have a fixed default. Model objects are
 * written as Gson JSON text and parsed back into their classes on every read, and each call
 * creates its own Gson instance. Every write goes through edit() and apply(), so the next read
 * sees the new value at once while the disk write finishes in the background. Each property or
 * getter/setter pair owns one key, and a key must keep one stored type for its typed getter to
 * work.
 */
package com.velvitix.android.utils_new

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.ReportUserData
import com.velvitix.android.data.remote.UserDetails.SubscriptionData
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.MatchPreferences
import com.velvitix.android.data.remote.chat.count.ChatCountRemaining
import com.velvitix.android.data.remote.coins.coins_data.CoinsEntry
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData
import com.velvitix.android.dataModels.audio_call.AudioCallData
import com.velvitix.android.dataModels.audio_call.AudioMatchData
import com.velvitix.android.dataModels.audio_call.CallMatchData
import com.velvitix.android.utils_new.chatevents.RoomAction
import com.velvitix.android.view.fragments.main.GenderFilter
import app.chat.messages.MyMessage
import app.model.response.CheckVersionResponse
import app.coins.claim.CoinsClaimData
import app.icebreaker.IceBreakerResponse
import app.onboarding.model.OnBoardingResponse
import app.feed.filter.FeedFilterRequest
import app.friends.model.Friend
import app.feelings.FeelingsResponse
import app.room.response.RoomData
import app.network.schedule.ScheduleFilter
import app.network.schedule.ScheduleCallData
import app.feed.list.FeedItem
import app.feed.dto.CommentFeedData
import app.audio.request.AcceptCallRequest
import app.signup.response.SignupResponse
import app.video.dto.VideoRoomData
import app.alert.AlertData

/**
 * The context is used only to open the two files. Within one process the platform returns the same
 * SharedPreferences object for a given name, so separate PreferenceStore instances read and write
 * the same data.
 */
class PreferenceStore(context: Context) {

    /**
     * The file name "user_pref" must match the one in clearUserPrefs, or the reset will empty a different
     * file.
     */
    val userPrefs: SharedPreferences = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE)
    /**
     * Values in "user_token" are never touched by clearUserPrefs. The FCM token, country code, intro-popup
     * flags and the cached version check therefore survive a reset.
     */
    private val tokenPrefs =
        context.getSharedPreferences("user_token", Context.MODE_PRIVATE)

    /**
     * Kept in tokenPrefs so it outlives clearUserPrefs. savedFcmToken lives in userPrefs and is wiped by
     * clearUserPrefs.
     */
    var fcmToken: String?
        get() = tokenPrefs.getString("fcm_token", null)
        set(token) = tokenPrefs.edit().putString("fcm_token", token).apply()

    /**
     * putString with a null value removes the key, so assigning null makes the getter return null,
     * as if nothing had been stored.
     */
    var authToken: String?
        get() = userPrefs.getString("auth_token", null)
        set(authToken) = userPrefs.edit().putString("auth_token", authToken)
            .apply()

    /**
     * Assigning null does not remove the key: Gson.toJson(null) produces the text "null", which is
     * stored and later parses back to null, so callers see the same result either way.
     */
    var userData: SignupResponse?
        get() = try {
            // A read has three outcomes. With no key, getString gives null and Gson.fromJson
            // returns null. Stored JSON is parsed into a SignupResponse. Text that fails to parse
            // raises JsonParseException or its subclass JsonSyntaxException, which is caught here
            // and turned into null.
            Gson().fromJson(
                userPrefs.getString("user_data", null),
                SignupResponse::class.java
            )
        } catch (e: JsonParseException) {
            null
        }
        set(model) = userPrefs.edit()
            .putString("user_data", Gson().toJson(model)).apply()

    /**
     * Works like userData under the key get_user_details: it returns null when the key is absent
     * or cannot be parsed, and a null assignment is stored as the text "null".
     */
    var userDetails: GetUserDetailsResponse?
        get() {
            return try {
                Gson().fromJson(
                    userPrefs.getString("get_user_details", null),
                    GetUserDetailsResponse::class.java
                )
            }catch (e: JsonParseException) {
                 null
            }
        }
        set(getUserDetailsResponse) = userPrefs.edit()
            .putString(
                "get_user_details",
                Gson().toJson(getUserDetailsResponse)
            ).apply()

    /**
     * The key is spelled subscriptionData in camelCase, unlike the snake_case keys of most
     * neighbours, so anything else reading this file must use exactly that spelling.
     */
    var subscriptionData: SubscriptionData?
        get() = try {
            Gson().fromJson(
                userPrefs.getString("subscriptionData", null),
                SubscriptionData::class.java
            )
        } catch (e: JsonParseException) {
            null
        }
        set(data) = userPrefs.edit()
            .putString("subscriptionData", Gson().toJson(data)).apply()

    /**
     * Stores the value as JSON under report_panel_data. A null argument writes the text "null"
     * rather than removing the key.
     */
    fun setReportPanelData(data: ReportUserData?) = userPrefs.edit()
        .putString("report_panel_data", Gson().toJson(data)).apply()

    /**
     * Assigning null removes the key from tokenPrefs, and the getter then returns null.
     */
    var currentCountryCode: String?
        get() = tokenPrefs.getString("current_country_code", null)
        set(code) = tokenPrefs.edit().putString("current_country_code", code)
            .apply()

    /**
     * Reads the key that setIcebreakerResponse writes. The two method names differ in
     * capitalization, but both use icebreaker_response.
     */
    fun getIceBreakerResponse(): IceBreakerResponse? {
        return try {
            Gson().fromJson(
                userPrefs.getString("icebreaker_response", null),
                IceBreakerResponse::class.java
            )
        } catch (e: JsonParseException) {
            null
        }
    }
    fun setIcebreakerResponse(iceBreakerResponse: IceBreakerResponse?) = userPrefs.edit()
        .putString("icebreaker_response", Gson().toJson(iceBreakerResponse)).apply()

    /**
     * Overwrites the whole stored value under chat_count_limit on each call. There is no merge
     * with what was there before.
     */
    fun setChatCountLimit(value: ChatCountRemaining?) {
        userPrefs.edit()
            .putString("chat_count_limit", Gson().toJson(value))
            .apply()}


    /**
     * Follows the same JSON round trip as userData: null when absent or unparsable, and the text
     * "null" after a null assignment.
     */
    var coinsClaimData: CoinsClaimData? get() {
        return try {
            Gson().fromJson(
                userPrefs.getString("coins_claim_data", null),
                CoinsClaimData::class.java
            )
        } catch (e: JsonParseException) {
            null
        }
    }
    set(value) {
        userPrefs.edit()
            .putString("coins_claim_data", Gson().toJson(value))
            .apply()}

    /**
     * Returns 0 until a value is written. The key is written only with putLong, and reading it
     * with getLong would throw ClassCastException if another type were ever stored under it.
     */
    var blockedUserTime: Long get() = userPrefs.getLong("blockedUserTime", 0)
    set(value) = userPrefs.edit().putLong("blockedUserTime", value).apply()

    /**
     * The deep-link strings live in userPrefs, so clearUserPrefs wipes them. Assigning null
     * removes the key.
     */
    var channelIdDeepLink: String? get() = userPrefs.getString("channel_id_deep_link", null)
    set(value) = userPrefs.edit().putString("channel_id_deep_link", value).apply()

    /**
     * A one-line form of the JSON pattern: an absent key or unparsable text yields null.
     */
    var videoRoomData: VideoRoomData? get() = try { Gson().fromJson(userPrefs.getString("videoRoomData", null), VideoRoomData::class.java) } catch (e: JsonParseException) { null }

    set(value) =
        userPrefs.edit().putString("videoRoomData", Gson().toJson(value)).apply()


    /**
     * Stores the whole FeedItem as JSON. A later read returns a fresh object, so changing that
     * object does not change what is stored until it is assigned again.
     */
    var selectedFeedData: FeedItem? get() = try { Gson().fromJson(userPrefs.getString("selected_feed_data", null), FeedItem::class.java) } catch (e: JsonParseException) { null }
    set(value) = userPrefs.edit().putString("selected_feed_data",Gson().toJson(value) ).apply()

    var refIdDeepLink: String? get() {
        return userPrefs.getString("ref_id_deep_link", null)
    }
    set(value) =
        userPrefs.edit().putString("ref_id_deep_link",value ).apply()

    /**
     * deepLink and deepLinkMobile use separate keys, so setting one leaves the other unchanged.
     */
    var deepLink: String? get() = userPrefs.getString("deep_link", null)
    set(value) = userPrefs.edit().putString("deep_link",value ).apply()


    var deepLinkMobile: String? get() = userPrefs.getString("deep_link_mobile", null)
    set(value) = userPrefs.edit().putString("deep_link_mobile",value ).apply()



    /**
     * Uses the same JSON pattern under onboarding_data, with any JsonParseException mapped to
     * null.
     */
    var onboardingData: OnBoardingResponse?
    get() {
        return try {
            Gson().fromJson(
                userPrefs.getString("onboarding_data", null),
                OnBoardingResponse::class.java
            )
        } catch (e: JsonParseException) {
            null
        }
    }
    set(value) {
        userPrefs.edit()
            .putString("onboarding_data", Gson().toJson(value))
            .apply()
    }

    /**
     * The getter returns the stored text unchanged, or GenderFilter.ANYONE.event while the key is
     * absent. The setter writes Gson's JSON encoding of the string: a value v becomes v wrapped in
     * double quotes, and null becomes the text "null". After any assignment the key exists, so the
     * default no longer applies.
     */
    var optionSelected: String? get() = userPrefs.getString("option_selected", GenderFilter.ANYONE.event)
    set(value) = userPrefs.edit().putString("option_selected", Gson().toJson(value)).apply()


    /**
     * No exception is caught here, so unparsable text under friends_data throws to the caller. An
     * absent key returns null.
     */
    fun getFriendsData(): Friend? = Gson().fromJson(userPrefs.getString("friends_data", null), Friend::class.java)
    fun setFriendsData(value: Friend?) = userPrefs.edit().putString("friends_data",Gson().toJson(value) ).apply()

    /**
     * Assigning null through setFromNotification removes the key, and the getter then returns
     * null.
     */
    fun getFromNotification(): String? = userPrefs.getString("from_notification", null)
    fun setFromNotification(value: String?) =
        userPrefs.edit().putString("from_notification", value).apply()

    /**
     * Defaults to false, so the first read on a fresh install returns false.
     */
    var storyExplainationPopUp: Boolean
        get() = tokenPrefs.getBoolean("story_explaination_pop_up", false)
        set(storyExplainationPopUp) = tokenPrefs.edit().putBoolean("story_explaination_pop_up", storyExplainationPopUp).apply()

    /**
     * Defaults to false and returns to false after clearUserPrefs.
     */
    var isHost: Boolean
        get() = userPrefs.getBoolean("is_host", false)
    set(value) = userPrefs.edit().putBoolean("is_host", value).apply()

    /**
     * Returns null on an absent key or on any JsonParseException.
     */
    fun getScheduleBoardingData(): ScheduleFilter? {
        return try { Gson().fromJson(userPrefs.getString("schedule_boarding_data", null), ScheduleFilter::class.java) } catch (e: JsonParseException) { null }
    }
    fun setScheduleBoardingData(value: ScheduleFilter?) = userPrefs.edit().putString("schedule_boarding_data", Gson().toJson(value)).apply()


    /**
     * Stored under its own key, independent of isHost. Both default to false.
     */
    var isHostIndian: Boolean
        get() = userPrefs.getBoolean("is_host_indian", false)
    set(value) = userPrefs.edit().putBoolean("is_host_indian", value).apply()

    /**
     * Uses the same JSON pattern under schedule_data.
     */
    var scheduleData: ScheduleCallData? get() = try { Gson().fromJson(userPrefs.getString("schedule_data", null), ScheduleCallData::class.java) } catch (e: JsonParseException) { null }
    set(value) = userPrefs.edit().putString("schedule_data", Gson().toJson(value)).apply()

    /**
     * The setter never stores a literal null; a null request is replaced by the default filter
     * range. The getter therefore returns null only before the first assignment or after clearUserPrefs.
     */
    var feedFilterRequest: FeedFilterRequest?
        get() {
            // The getter has no catch, so malformed text throws to the caller. An absent key
            // returns null.
            return Gson().fromJson(userPrefs.getString("feedFilterRequest", null), FeedFilterRequest::class.java)
        }
        set(value) {
            // A null request stores the default filter instead
            if (value == null) {
                userPrefs.edit().putString(
                    "feedFilterRequest",
                    Gson().toJson(
                        FeedFilterRequest()
                    )
                ).apply()
            } else {
                userPrefs.edit().putString("feedFilterRequest", Gson().toJson(value)).apply()
            }
        }

    /**
     * Defaults to false, and clearUserPrefs returns it to false.
     */
    var isLanguageSelected: Boolean
        get() = userPrefs.getBoolean("is_language_selected", false)
    set(value) = userPrefs.edit().putBoolean("is_language_selected", value).apply()

    /**
     * Never returns null. For example, right after clearUserPrefs the key is absent, so the getter
     * returns "en" until language is assigned again. The setter takes a non-null String, so it
     * always writes the key.
     */
    var language: String
    get() {
        var language = userPrefs.getString("language", null)
        if (language == null) language = "en"
        return language
    }
    set(value) = userPrefs.edit().putString("language", value).apply()

    /**
     * The key is text_chat_waiting, not the property name, so a search for matchPreferences will
     * not find the stored key.
     */
    var matchPreferences: MatchPreferences?
        get() {
            return try {
                Gson().fromJson(userPrefs.getString("text_chat_waiting", null), MatchPreferences::class.java)
            } catch (e: JsonParseException) {
                // The return inside catch exits the getter directly. The caller gets the same null
                // the other getters yield.
                return null
            }
        }
        set(value) {
            userPrefs.edit().putString("text_chat_waiting", Gson().toJson(value)).apply()
        }



    /**
     * Pairs with setFeelingsResponse under feelings_response. Unparsable text yields null.
     */
    fun getFeelingsResponse(): FeelingsResponse? {
        return try {
            Gson().fromJson(
                userPrefs.getString("feelings_response", null),
                FeelingsResponse::class.java
            )
        } catch (e: JsonParseException) {
            null
        }
    }
    fun setFeelingsResponse(value: FeelingsResponse?) {
        userPrefs.edit()
            .putString("feelings_response", Gson().toJson(value))
            .apply()}


    /**
     * Assigning null removes the key, and the getter then returns null.
     */
    var roomId: String?
        get() = userPrefs.getString("room_id", null)
    set(value) = userPrefs.edit().putString("room_id", value).apply()

    /**
     * Returns RoomAction.JOIN_ROOM.event while the key is absent. Assigning null removes the key,
     * so the next read returns that default again, not null.
     */
    var roomType: String?
        get() = userPrefs.getString("room_type", RoomAction.JOIN_ROOM.event)
    set(value) = userPrefs.edit().putString("room_type", value).apply()

    /**
     * Reads what setRoomsData writes under rooms_data. An absent key or unparsable text yields
     * null.
     */
    fun getRoomsData(): RoomData? {
        return try {
            Gson().fromJson(
                userPrefs.getString("rooms_data", null),
                RoomData::class.java
            )
        } catch (e: JsonParseException) {
            null
        }
    }

    /**
     * A null argument stores the text "null", which getRoomsData parses back to null.
     */
    fun setRoomsData(value: RoomData?) {
        userPrefs.edit()
            .putString("rooms_data", Gson().toJson(value))
            .apply()
    }

    /**
     * The key is mobileLogin, without the "is" prefix of the property name.
     */
    var isMobileLogin: Boolean
        get() = userPrefs.getBoolean("mobileLogin", false)
        set(mobileLogin) = userPrefs.edit().putBoolean("mobileLogin", mobileLogin).apply()

    /**
     * Defaults to false. fetchProfile and fetchSettings use separate keys and do not affect each
     * other.
     */
    var fetchProfile: Boolean
        get() = userPrefs.getBoolean("fetch_profile", false)
    set(fetchProfile) = userPrefs.edit().putBoolean("fetch_profile", fetchProfile).apply()

    var fetchSettings: Boolean
        get() = userPrefs.getBoolean("fetch_settings", false)
    set(fetchSettings) = userPrefs.edit().putBoolean("fetch_settings", fetchSettings).apply()

    /**
     * Returns an empty string while the key is absent. Assigning null removes the key, so the next
     * read gives "" rather than null.
     */
    var settingsFragment: String?
        get() = userPrefs.getString("settings_fragment", "")
    set(settingsFragment) = userPrefs.edit().putString("settings_fragment", settingsFragment).apply()

    /**
     * Despite its name, the key get_friends_list holds a Boolean, not a list.
     */
    var friendsList: Boolean
        get() = userPrefs.getBoolean("get_friends_list", false)
    set(friendsList) = userPrefs.edit().putBoolean("get_friends_list", friendsList).apply()

    /**
     * Assigning null removes the key, and the getter then returns null.
     */
    var blockType: String?
        get() = userPrefs.getString("block_type", null)
    set(blockType) = userPrefs.edit().putString("block_type", blockType).apply()


    /**
     * Defaults to false, and clearUserPrefs returns it to false.
     */
    var isRated: Boolean
        get() = userPrefs.getBoolean("is_rated", false)
    set(isRated) = userPrefs.edit().putBoolean("is_rated", isRated).apply()

    /**
     * Returns 0 until a value is stored. A reset brings it back to 0.
     */
    var expirationTime: Long
        get() = userPrefs.getLong("expiration_time", 0)
    set(expirationTime) = userPrefs.edit().putLong("expiration_time", expirationTime).apply()

    /**
     * The time is kept as a String, so callers must convert it themselves. It is null when never
     * set.
     */
    var lastClearTime: String?
        get() = userPrefs.getString("last_clear_time", null)
    set(lastClearTime) = userPrefs.edit().putString("last_clear_time", lastClearTime).apply()

    /**
     * Stored as a Long and defaults to 0 when absent.
     */
    var lastMessageNoti: Long
        get() = userPrefs.getLong("last_message_noti", 0)
    set(lastMessageNoti) = userPrefs.edit().putLong("last_message_noti", lastMessageNoti).apply()

    /**
     * Assigning null removes the key, and the getter then returns null.
     */
    var glideSignature: String?
        get() = userPrefs.getString("glide_signature", null)
    set(glideSignature) = userPrefs.edit().putString("glide_signature", glideSignature).apply()

    /**
     * No exception is caught, so unparsable text under audioCallData throws. An absent key returns
     * null.
     */
    var audioCallData: AudioCallData?
        get() = Gson().fromJson(userPrefs.getString("audioCallData", null), AudioCallData::class.java)
        set(data) = userPrefs.edit().putString("audioCallData", Gson().toJson(data)).apply()

    /**
     * Like audioCallData, this getter has no catch: an absent key returns null and malformed text
     * throws.
     */
    var audioMatchData: AudioMatchData?
        get() = Gson().fromJson(userPrefs.getString("audioMatchData", null), AudioMatchData::class.java)
        set(data) = userPrefs.edit().putString("audioMatchData", Gson().toJson(data)).apply()

    /**
     * Unlike callData and the audio call properties, this getter catches JsonParseException and
     * returns null.
     */
    var acceptRequest: AcceptCallRequest?
        get() {
            return try {
                Gson().fromJson(userPrefs.getString("accept_request", null), AcceptCallRequest::class.java)
            } catch (e: JsonParseException) {
                return null
            }
        }
        set(acceptCallRequest) = userPrefs.edit().putString("accept_request", Gson().toJson(acceptCallRequest)).apply()

    /**
     * No exception is caught, so malformed text under callData throws to the caller.
     */
    var callData: CallMatchData?
        get() = Gson().fromJson(userPrefs.getString("callData", null), CallMatchData::class.java)
        set(data) = userPrefs.edit().putString("callData", Gson().toJson(data)).apply()

    /**
     * An Int that starts at 0 and returns to 0 after clearUserPrefs.
     */
    var eventCount: Int
        get() = userPrefs.getInt("event_count", 0)
        set(eventCount) = userPrefs.edit().putInt("event_count", eventCount).apply()

    var savedFcmToken: String?
        get() = userPrefs.getString("saved_fcm_token", null)
        set(s) = userPrefs.edit().putString("saved_fcm_token", s).apply()

    /**
     * This is a val with a custom getter, so it cannot be assigned. Writes go through
     * setHelpSupportFragType, and the getter returns "" while the key is absent.
     */
    val helpSupportFragType: String?
        get() = userPrefs.getString("help_support_frag_type", "")
    fun setHelpSupportFragType(value: String?) = userPrefs.edit().putString("help_support_frag_type", value).apply()

    /**
     * Defaults to false, and a reset returns it to false.
     */
    var fetchMyMessage: Boolean
        get() = userPrefs.getBoolean("fetch_mymessage", false)
    set(value) = userPrefs.edit().putBoolean("fetch_mymessage", value).apply()

    /**
     * A Long that defaults to 0 while absent.
     */
    var oldChatApiHit: Long
        get() = userPrefs.getLong("old_chat_api_hit", 0)
    set(oldChatApiHit) = userPrefs.edit().putLong("old_chat_api_hit", oldChatApiHit).apply()

    /**
     * A read-only property paired with setChatData. It has no catch, so malformed stored text
     * throws.
     */
    val chatData: MyMessage?
        get() = Gson().fromJson(userPrefs.getString("chat_data", null), MyMessage::class.java)
    fun setChatData(value: MyMessage?) = userPrefs.edit().putString("chat_data", Gson().toJson(value)).apply()


    /**
     * Returns 0 until setKeyboardHeight stores a value.
     */
    val keyboardHeight: Int
        get() = userPrefs.getInt("keyboard_height", 0)
    fun setKeyboardHeight(value: Int) = userPrefs.edit().putInt("keyboard_height", value).apply()

    /**
     * The only Boolean in the store that defaults to true, so a fresh or cleared store reports
     * true here.
     */
    val phoneCallStatus: Boolean
        get() = userPrefs.getBoolean("phoneCallStatus", true)
    fun setPhoneCallStatus(value: Boolean) = userPrefs.edit().putBoolean("phoneCallStatus", value).apply()

    /**
     * Read-only. setBackStack writes the same back_stack key.
     */
    val backStack: Boolean
        get() = userPrefs.getBoolean("back_stack",false)
    fun setBackStack(value : Boolean ) = userPrefs.edit().putBoolean("back_stack",value).apply()

    /**
     * The key is isOnGoingCall, while the property is named onGoingCall.
     */
    var onGoingCall: Boolean get() = userPrefs.getBoolean("isOnGoingCall", false)
    set(value) = userPrefs.edit().putBoolean("isOnGoingCall",value).apply()

    /**
     * No exception is caught, so malformed text throws. An absent key returns null.
     */
    var selectedChatFriend: ChatFriendsModel?
        get() = Gson().fromJson(userPrefs.getString("selected_chat_friend", null), ChatFriendsModel::class.java)
    set(value) = userPrefs.edit().putString("selected_chat_friend", Gson().toJson(value)).apply()

    var feedId: String?
        get() = userPrefs.getString("feed_id", null)
    set(feedId) = userPrefs.edit().putString("feed_id", feedId).apply()

    /**
     * Defaults to 1, not 0, so a fresh or cleared store reads 1.
     */
    var chatDeleteCheck: Int
        get() = userPrefs.getInt("chat_delete_check", 1)
    set(chatDeleteCheck) = userPrefs.edit().putInt("chat_delete_check", chatDeleteCheck).apply()

    /**
     * Read-only. setAudioCallActivity writes the same key, and the value defaults to false.
     */
    val audioCallActivity: Boolean
        get() = userPrefs.getBoolean("audioCallActivity", false)
    fun setAudioCallActivity(value: Boolean) = userPrefs.edit().putBoolean("audioCallActivity", value).apply()

    /**
     * Uses the JSON pattern under chat_coins_data. Unparsable text yields null.
     */
    var chatCoinsData: CoinsEntry?
        get() = try { Gson().fromJson(userPrefs.getString("chat_coins_data", null), CoinsEntry::class.java) } catch (e: JsonParseException) { null }
    set(value) = userPrefs.edit().putString("chat_coins_data", Gson().toJson(value)).apply()

    /**
     * The try expression is the return value, so an absent key or unparsable text yields null.
     */
    var userCoinsData: UserCoinsData?
        get() {
            return try {  Gson().fromJson(userPrefs.getString("user_coins_data", null), UserCoinsData::class.java)}
            catch (e: JsonParseException){ null }
        }
    set(value) = userPrefs.edit().putString("user_coins_data", Gson().toJson(value)).apply()

    /**
     * Read-only in tokenPrefs. setPopupIntroAnonymous writes the key, which defaults to false.
     */
    val popupIntroAnonymous: Boolean
        get() = tokenPrefs.getBoolean("popup_intro_anonymous", false)
    fun setPopupIntroAnonymous(value: Boolean) = tokenPrefs.edit().putBoolean("popup_intro_anonymous", value).apply()

    val popupIntroRewordAds: Boolean
        get() = tokenPrefs.getBoolean("popup_intro_reword_ads", false)
    fun setPopupIntroRewordAds(value: Boolean) = tokenPrefs.edit().putBoolean("popup_intro_reword_ads", value).apply()

    /**
     * Kept in tokenPrefs as a var, unlike the two intro popups, which pair a val with a setter
     * function.
     */
    var popupIceBreaker: Boolean
        get() = tokenPrefs.getBoolean("popupIceBreaker", false)
    set(value) = tokenPrefs.edit().putBoolean("popupIceBreaker", value).apply()

    /**
     * Read through this property and written through setCheckAppVersion, both using
     * check_app_version in tokenPrefs. Unparsable text yields null.
     */
    val checkAppVersion: CheckVersionResponse?
        get() {
            return try {
                Gson().fromJson(tokenPrefs.getString("check_app_version", null), CheckVersionResponse::class.java)
            } catch (e: JsonParseException) {
                return null
            }
        }
    fun setCheckAppVersion(checkVersionResponse: CheckVersionResponse?) = tokenPrefs.edit().putString("check_app_version", Gson().toJson(checkVersionResponse)).apply()

    /**
     * Assigning null removes the key, and the getter then returns null.
     */
    var webUser: String?
    get() = userPrefs.getString("web_user", null)
    set(value) = userPrefs.edit().putString("web_user", value).apply()

    /**
     * Written to tokenPrefs, so it survives clearUserPrefs.
     */
    fun setSchedulePopUp(value: Boolean) = tokenPrefs.edit().putBoolean("schedule_pop_up", value).apply()

    // Falls back to an empty list when nothing usable is stored
    fun getSavedGameFriends(): ArrayList<Friend> {
        // The elvis operator covers both an absent key and a stored "null", since Gson returns
        // null for each. Stored "[]" parses to an empty list. The result is a fresh list, so
        // adding to it changes nothing until setSavedGameFriends is called.
        return try {
            Gson().fromJson(
                userPrefs.getString("saved_game_friend", null),
                GameFriendListType().type
            ) ?: ArrayList()
        } catch (e: JsonParseException) {
            ArrayList()
        } catch (e: IllegalStateException) {
            ArrayList()
        }
    }
    /**
     * Replaces the whole stored list. To add one friend, read with getSavedGameFriends, add to the
     * result and pass it back.
     */
    fun setSavedGameFriends(value: ArrayList<Friend>) = userPrefs.edit().putString("saved_game_friend", Gson().toJson(value)).apply()

    // Falls back to an empty list when nothing usable is stored
    val alertList: ArrayList<AlertData> get() {
        // Each read builds a new list from the stored JSON, so changes to the returned list are
        // not saved.
        return try {
            Gson().fromJson(
                userPrefs.getString("saved_alert_list", null),
                AlertListType().type
            ) ?: ArrayList()
        } catch (e: JsonParseException) {
            ArrayList()
        } catch (e: IllegalStateException) {
            ArrayList()
        }
    }



    /**
     * The TypeToken subclass records the full generic type ArrayList<Friend?>. Without it, Gson
     * could not know the element type and would not produce Friend objects.
     */
    private class GameFriendListType :
        TypeToken<ArrayList<Friend?>?>()

    /**
     * Captures ArrayList<AlertData?> so that Gson builds AlertData elements for alertList.
     */
    private class AlertListType :
        TypeToken<ArrayList<AlertData?>>()


    /**
     * Because the companion object is named, callers can reset the store without an instance:
     * PreferenceStore.clearUserPrefs(context).
     */
    companion object PrefsReset {
        /**
         * Empties only user_pref. Because the platform shares the SharedPreferences instance,
         * existing PreferenceStore objects see the cleared state at once. For example, language
         * reads "en" again and roomType reads RoomAction.JOIN_ROOM.event.
         */
        fun clearUserPrefs(context: Context) {
            // clear() followed by apply() removes every key in the file. No other puts are made in
            // this edit.
            context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
    /** The post whose comments are opened next, set by the profile's own-posts list. */
    var commentFeed: CommentFeedData?
        get() = try { Gson().fromJson(userPrefs.getString("comment_feed", null), CommentFeedData::class.java) } catch (e: JsonParseException) { null }
        set(value) = userPrefs.edit().putString("comment_feed", Gson().toJson(value)).apply()
    /** Whether the rooms tab is in front; the rooms tab clears it when it resumes. */
    val roomsScreenActive: Boolean
        get() = userPrefs.getBoolean("rooms_screen_active", false)
    /**
     * The matching writer for the read-only roomsScreenActive property, using the same key.
     */
    fun setRoomsScreenActive(value: Boolean) = userPrefs.edit().putBoolean("rooms_screen_active", value).apply()
    /** Whether the host closed the notice of their approved host request. */
    var isPendingDismissed: Boolean
        get() = userPrefs.getBoolean("pending_dismissed", false)
        set(value) = userPrefs.edit().putBoolean("pending_dismissed", value).apply()

    /** Whether an app screen is in the foreground; the feed notification then times out instead of taking a tap. */
    var isAppInForeground: Boolean
        get() = userPrefs.getBoolean("is_app_in_foreground", false)
        set(value) = userPrefs.edit().putBoolean("is_app_in_foreground", value).apply()

    /** Time of the last Glide cache check as a millisecond string; written on every check, whether or not the cache was cleared. */
    var lastCacheCheckTime: String?
        get() = userPrefs.getString("last_cache_check_time", null)
        set(value) = userPrefs.edit().putString("last_cache_check_time", value).apply()

    /**
     * Whether the user may speak in the current audio room; false until stored.
     */
    fun canSpeak(): Boolean = userPrefs.getBoolean("can_speak", false)

    /** Until when (milliseconds since the epoch) the user asked not to be prompted again; 0 when never set. */
    var snoozeUntil: Long
        get() = userPrefs.getLong("snooze_until", 0)
        set(value) = userPrefs.edit().putLong("snooze_until", value).apply()

    /** Class name of the screen that opened AddInterestsActivity; it is reopened after the interests are saved. */
    var addInterestScreenSource: String?
        get() = userPrefs.getString("add_interest_screen_source", null)
        set(value) = userPrefs.edit().putString("add_interest_screen_source", value).apply()

    /** Class name of the screen that opened AddPhilosophiesActivity; it is reopened after the philosophies are saved. */
    var addPhilosophyScreenSource: String?
        get() = userPrefs.getString("add_philosophy_screen_source", null)
        set(value) = userPrefs.edit().putString("add_philosophy_screen_source", value).apply()
}
