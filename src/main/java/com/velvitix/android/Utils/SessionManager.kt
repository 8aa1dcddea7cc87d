/*
 * Stores the app's session state in two SharedPreferences files: "user_pref" through pref and
 * "user_token" through tokenPref. Model objects are written as JSON with Gson and parsed back on
 * read, while strings, flags and numbers are stored directly. Every setter uses apply(), so the
 * in-memory value changes at once and the disk write happens in the background. clearlocalData
 * empties only "user_pref", so whatever tokenPref holds (FCM token, version check result, intro
 * popup flags) survives it. No call order is needed, because each getter falls back to a default
 * or null when its key is absent.
 */
package com.velvitix.android.Utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.velvitix.android.DataModels.CheckVersion.Response.CheckVersionResponse
import com.velvitix.android.DataModels.GetGameFriends.Response.Friend
import com.velvitix.android.DataModels.LocationUpdate.LocationUpdateRequest
import com.velvitix.android.DataModels.SignUp.Response.SignupResponse
import com.velvitix.android.Utils.Enum.FeedSelectedType
import app.chat.messages.MyMessage
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.OnBoardingResponse
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.chatCount.ChatCountRemaining
import com.velvitix.android.data.remote.feed.getFeeds.response.Data
import com.velvitix.android.data.remote.feed.getFeelings.GetFeelingsResponse
import com.velvitix.android.data.remote.feed.getIceBreakers.GetIceBreakerResponse

/**
 * Each instance opens the same two named files, and the platform hands back one shared
 * SharedPreferences object per name within a process, so separate SessionManager instances see
 * each other's writes.
 */
class SessionManager (context: Context) {

    companion object {
        /**
         * USER_PREF and USER_TOKEN are file names passed to getSharedPreferences, not keys stored
         * inside a file.
         */
        private const val USER_PREF = "user_pref"
        private const val USER_TOKEN = "user_token"
        private const val USER_DATA = "user_data"

        private const val DEEP_LINK = "deep_link"

        private const val CHANNEL_ID_DEEP_LINK = "channel_id_deep_link"

        private const val DEEP_LINK_MOBILE = "deep_link_mobile"

        private const val WEB_USER = "web_user"

        private const val FCM_TOKEN = "fcm_token"

        private const val SAVED_FCM_TOKEN = "saved_fcm_token"

        private const val ONBOARDING_DATA = "onboarding_data"

        /**
         * Constants without private can be referenced from outside this class; the private ones
         * are used only here.
         */
        const val SELECTED_CHAT_FRIEND = "selected_chat_friend"

        private const val FEED_GENDER = "feed_gender"

        private const val FEED_TYPE = "feed_type"

        private const val ICEBREAKER_RESPONSE = "icebreaker_response"

        private const val FEELINGS_RESPONSE = "feelings_response"

        const val GET_USER_DETAILS = "get_user_details"

        private const val CHECK_APP_VERSION = "check_app_version"

        const val CHAT_COUNT_LIMIT = "chat_count_limit"

        const val SELECTED_FEED_DATA = "selected_feed_data"

        const val OLD_LAT_LONG = "old_lat_long"

        const val LANGUAGE = "language"

        const val IS_RATED = "is_rated"

        const val EVENT_COUNT = "event_count"

        const val POPUP_INTRO_STORIES = "popup_intro_stories"

        const val POPUP_INTRO_CHATS = "popup_intro_chats"

        const val POPUP_INTRO_QNA = "popup_intro_qna"

        const val POPUP_INTRO_ANONYMOUS = "popup_intro_anonymous"

        const val POPUP_INTRO_PROFILE = "popup_intro_profile"

        const val LAST_MESSAGE_NOTI = "last_message_noti"

        const val KEYBOARD_HEGIHT = "keyboard_height"

        const val SAVED_GAME_FRIEND = "saved_game_friend"

        const val SETTINGS_FRAGMENT = "settings_fragment"

        const val HELP_SUPPORT_FRAG_TYPE = "help_support_frag_type"

        const val FRIENDS_DATA = "friends_data"

        const val CHAT_DATA = "chat_data"

        const val QNA_DATA = "qna_data"

        const val BLOCK_TYPE = "block_type"

        const val PHONE_NUMBER = "phone_number"

        const val BACK_STACK = "back_stack"

        const val FETCH_MYMESSAGE = "fetch_mymessage"

        const val FETCH_PROFILE = "fetch_profile"

        const val FETCH_SETTINGS = "fetch_settings"

        /**
         * Removes every key in "user_pref" only; keys kept through tokenPref, such as FCM_TOKEN,
         * CHECK_APP_VERSION and the POPUP_INTRO_* flags, are left untouched. apply() makes the
         * wipe asynchronous on disk.
         */
        fun clearlocalData(context: Context) {
            return context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }

    /**
     * Main store for user, feed, chat and navigation state; this is the file clearlocalData
     * empties.
     */
    val pref: SharedPreferences = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE)

    /**
     * Second store, opened under the name "user_token"; clearlocalData never touches it.
     */
    val tokenPref = context.getSharedPreferences(USER_TOKEN, Context.MODE_PRIVATE)

    /**
     * When nothing is stored, getString returns null and Gson's fromJson turns a null string into
     * null. Malformed JSON raises a JsonParseException subtype, which is caught and also gives
     * null; other exceptions propagate.
     */
    fun getUserData(): SignupResponse? {
        return try {
            Gson().fromJson(pref.getString(USER_DATA, null), SignupResponse::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    /**
     * Passing null stores the text "null", which getUserData parses back to null.
     */
    fun setUserData(value: SignupResponse?) {
        pref.edit().putString(USER_DATA, Gson().toJson(value)).apply()
    }

    fun getDeepLink() : String? {
        return pref.getString(DEEP_LINK, null)
    }

    fun setDeepLink(value: String?) {
        pref.edit().putString(DEEP_LINK, value).apply()
    }

    fun getDeepLinkMobile() : String? {
        return pref.getString(DEEP_LINK_MOBILE, null)
    }

    fun setDeepLinkMobile(value: String?) {
        pref.edit().putString(DEEP_LINK_MOBILE, value).apply()
    }

    fun getWebUser() : String? {
        return pref.getString(WEB_USER, null)
    }

    fun setWebUser(value: String?) {
        pref.edit().putString(WEB_USER, value).apply()
    }


    fun getChannelIdDeepLink() : String? {
        return pref.getString(CHANNEL_ID_DEEP_LINK, null)
    }

    fun setChannelIdDeepLink(value: String?) {
        pref.edit().putString(CHANNEL_ID_DEEP_LINK, value).apply()
    }

    /**
     * The FCM token lives in tokenPref, but the SAVED_FCM_TOKEN value below lives in pref, so only
     * the saved copy is removed by clearlocalData.
     */
    fun getFcmToken() : String? {
        return tokenPref.getString(FCM_TOKEN, null)
    }

    fun setFcmToken(value: String?) {
        tokenPref.edit().putString(FCM_TOKEN, value).apply()
    }

    fun getSavedFcmToken() : String? {
        return pref.getString(SAVED_FCM_TOKEN,null)
    }

    fun setSavedFcmToken(value: String?) {
        pref.edit().putString(SAVED_FCM_TOKEN,value).apply()
    }

    /**
     * The same pattern as getUserData: an absent key or malformed JSON both give null.
     */
    fun getOnBoardingData(): OnBoardingResponse? {
        return try {
            Gson().fromJson(pref.getString(ONBOARDING_DATA, null), OnBoardingResponse::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    fun setOnBoardingData(value: OnBoardingResponse?) {
        pref.edit().putString(ONBOARDING_DATA, Gson().toJson(value)).apply()
    }

    /**
     * Unlike the nullable getters, this one catches nothing and declares a non-null result, so it
     * expects a value to have been stored under SELECTED_CHAT_FRIEND first.
     */
    fun getSelectedChatFriends(): ChatFriendsModel {
        return Gson().fromJson(pref.getString(SELECTED_CHAT_FRIEND, null), ChatFriendsModel::class.java)
    }

    fun setSelectedChatFriends(value: ChatFriendsModel?) {
        pref.edit().putString(SELECTED_CHAT_FRIEND, Gson().toJson(value)).apply()
    }

    /**
     * Returns an empty string rather than null when no gender has been saved.
     */
    fun getFeedGender() : String {
        return pref.getString(FEED_GENDER,null) ?: ""
    }

    fun setFeedGender(value: String) {
        pref.edit().putString(FEED_GENDER,value).apply()
    }


    /**
     * Falls back to "en" until a language code is saved.
     */
    fun getLanguage_code(): String {
        return pref.getString(LANGUAGE, null) ?: "en"
    }

    fun setLanguage_code(value: String) {
        pref.edit().putString(LANGUAGE, value).apply()
    }

    /**
     * With nothing stored, the default is the lowercased event string of FeedSelectedType.NEARBY.
     */
    fun getFeedType() : String {
        return pref.getString(FEED_TYPE, null) ?: FeedSelectedType.NEARBY.event.toLowerCase()
    }

    fun setFeedType(value: String) {
        pref.edit().putString(FEED_TYPE,value).apply()
    }

    fun getIceBreakerResponse(): GetIceBreakerResponse? {
        return try {
            Gson().fromJson(pref.getString(ICEBREAKER_RESPONSE, null), GetIceBreakerResponse::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    fun setIceBreakerResponse(value: GetIceBreakerResponse?) {
        pref.edit().putString(ICEBREAKER_RESPONSE, Gson().toJson(value)).apply()
    }


    fun getGetFeelingsResponse(): GetFeelingsResponse? {
        return try {
            Gson().fromJson(pref.getString(FEELINGS_RESPONSE, null), GetFeelingsResponse::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    fun setGetFeelingsResponse(value: GetFeelingsResponse?) {
        pref.edit().putString(FEELINGS_RESPONSE, Gson().toJson(value)).apply()
    }

    fun getGetUserDetailsResponse(): GetUserDetailsResponse? {
        return try {
            Gson().fromJson(pref.getString(GET_USER_DETAILS, null), GetUserDetailsResponse::class.java)
        } catch (e: JsonParseException) {
            null
        }

    }

    fun setGetUserDetailsResponse(value: GetUserDetailsResponse?) {
        pref.edit().putString(GET_USER_DETAILS, Gson().toJson(value)).apply()
    }

    /**
     * Read from tokenPref, like setCheckAppVersion, so a stored version check outlives
     * clearlocalData.
     */
    fun getCheckAppVersion(): CheckVersionResponse? {
        return try {
            Gson().fromJson(tokenPref.getString(CHECK_APP_VERSION, null), CheckVersionResponse::class.java)
        } catch (e: JsonParseException) {
            null
        }

    }

    fun setCheckAppVersion(value: CheckVersionResponse?) {
        tokenPref.edit().putString(CHECK_APP_VERSION, Gson().toJson(value)).apply()
    }

    fun getChatCountLimit(): ChatCountRemaining? {
        return try {
            Gson().fromJson(pref.getString(CHAT_COUNT_LIMIT, null), ChatCountRemaining::class.java)
        } catch (e: JsonParseException) {
            null
        }

    }

    fun setChatCountLimit(value: ChatCountRemaining?) {
        pref.edit().putString(CHAT_COUNT_LIMIT, Gson().toJson(value)).apply()
    }

    fun getSelectedFeedData(): Data? {
        return try {
            Gson().fromJson(pref.getString(SELECTED_FEED_DATA, null), Data::class.java)
        } catch (e: JsonParseException){
            null
        }

    }

    fun setSelectedFeedData(value: Data?) {
        pref.edit().putString(SELECTED_FEED_DATA, Gson().toJson(value)).apply()
    }

    /**
     * Stored under OLD_LAT_LONG; an absent key or malformed JSON gives null.
     */
    fun getCurrentLocation(): LocationUpdateRequest? {
        return try {
            Gson().fromJson(pref.getString(OLD_LAT_LONG, null), LocationUpdateRequest::class.java)
        } catch (e: JsonParseException){
            null
        }

    }

    fun setCurrentLocation(value: LocationUpdateRequest?) {
        pref.edit().putString(OLD_LAT_LONG, Gson().toJson(value)).apply()
    }

    fun getIsrated(): Boolean {
        return pref.getBoolean(IS_RATED, false)

    }

    fun setIsrated(value: Boolean) {
        pref.edit().putBoolean(IS_RATED, value).apply()
    }

    /**
     * Returns 0 until a count has been saved.
     */
    fun getUserEventsCount(): Int {
        return pref.getInt(EVENT_COUNT, 0)

    }

    fun setUserEventsCount(value: Int) {
        pref.edit().putInt(EVENT_COUNT, value).apply()
    }

    /**
     * All five intro popup flags are kept in tokenPref and default to false, so once set they
     * persist across clearlocalData.
     */
    fun getPopUpIntroStories(): Boolean {
        return tokenPref.getBoolean(POPUP_INTRO_STORIES, false)

    }

    fun setPopUpIntroStories(value: Boolean) {
        tokenPref.edit().putBoolean(POPUP_INTRO_STORIES, value).apply()
    }

    fun getPopUpIntroChats(): Boolean {
        return tokenPref.getBoolean(POPUP_INTRO_CHATS, false)

    }

    fun setPopUpIntroChats(value: Boolean) {
        tokenPref.edit().putBoolean(POPUP_INTRO_CHATS, value).apply()
    }

    fun getPopUpIntroQnA(): Boolean {
        return tokenPref.getBoolean(POPUP_INTRO_QNA, false)

    }

    fun setPopUpIntroQnA(value: Boolean) {
        tokenPref.edit().putBoolean(POPUP_INTRO_QNA, value).apply()
    }

    fun getPopUpIntroAnonymous(): Boolean {
        return tokenPref.getBoolean(POPUP_INTRO_ANONYMOUS, false)

    }

    fun setPopUpIntroAnonymous(value: Boolean) {
        tokenPref.edit().putBoolean(POPUP_INTRO_ANONYMOUS, value).apply()
    }

    fun getPopUpIntroProfile(): Boolean {
        return tokenPref.getBoolean(POPUP_INTRO_PROFILE, false)

    }

    fun setPopUpIntroProfile(value: Boolean) {
        tokenPref.edit().putBoolean(POPUP_INTRO_PROFILE, value).apply()
    }

    /**
     * Returns 0 until a value has been saved.
     */
    fun getLastMessageNoti(): Long {
        return pref.getLong(LAST_MESSAGE_NOTI, 0)

    }

    fun setLastMessageNoti(value: Long) {
        pref.edit().putLong(LAST_MESSAGE_NOTI, value).apply()
    }

    /**
     * Returns 0 until a height has been saved under KEYBOARD_HEGIHT.
     */
    fun getKeyboardHeight(): Int {
        return pref.getInt(KEYBOARD_HEGIHT, 0)

    }

    fun setKeyboardHeight(value: Int) {
        pref.edit().putInt(KEYBOARD_HEGIHT, value).apply()
    }

    /**
     * A TypeToken is needed because Class objects cannot carry the ArrayList's element type. An
     * absent key makes fromJson return null, which becomes an empty list, and parse failures and
     * IllegalStateException also give an empty list. Each call builds a fresh list, so changes to
     * it are saved only by passing it to setGetSavedFriendList.
     */
    fun getGetSavedFriendList(): ArrayList<Friend> {
        return try {
            val list  = Gson().fromJson<ArrayList<Friend>>(
                pref.getString(
                    SAVED_GAME_FRIEND,
                    null
                ), object : TypeToken<ArrayList<Friend>>() {}.type
            )
            list ?: arrayListOf()
        } catch (e: JsonParseException) {
            arrayListOf()
        } catch (e: IllegalStateException) {
            arrayListOf()
        }
    }

    /**
     * Replaces the whole stored list with the serialized value.
     */
    fun setGetSavedFriendList(value: ArrayList<Friend>) {
        pref.edit().putString(SAVED_GAME_FRIEND, Gson().toJson(value)).apply()
    }

    /**
     * The default here is an empty string, not null, although the return type allows null; a
     * stored null is still returned as null.
     */
    fun getSettings_frag(): String? {
        return pref.getString(SETTINGS_FRAGMENT,"")
    }

    fun setSettings_frag(value: String?) {
        pref.edit().putString(SETTINGS_FRAGMENT, value).apply()
    }

    fun getHelpSupportFragType(): String? {
        return pref.getString(HELP_SUPPORT_FRAG_TYPE,"")
    }

    fun setHelpSupportFragType(value: String?) {
        pref.edit().putString(HELP_SUPPORT_FRAG_TYPE, value).apply()
    }

    /**
     * Like getSelectedChatFriends, this catches nothing and declares a non-null result, so it
     * expects FRIENDS_DATA to have been set first.
     */
    fun getFriends_data(): Friend{
        return Gson().fromJson(pref.getString(FRIENDS_DATA, null), Friend::class.java)
    }

    fun setFriends_data(value: Friend?) {
        pref.edit().putString(FRIENDS_DATA, Gson().toJson(value)).apply()
    }

    /**
     * This also catches nothing and declares a non-null result, so it expects CHAT_DATA to have
     * been set first.
     */
    fun getChat_data(): MyMessage {
        return Gson().fromJson(pref.getString(CHAT_DATA, null), MyMessage::class.java)
    }

    fun setChat_data(value: MyMessage?) {
        pref.edit().putString(CHAT_DATA, Gson().toJson(value)).apply()
    }

    /**
     * The fully qualified name separates this Data type from the feed Data imported above. Like
     * the other non-null getters, it expects QNA_DATA to have been set first.
     */
    fun getQna_data(): com.velvitix.android.data.remote.qNa.response.Data {
        return Gson().fromJson(pref.getString(QNA_DATA, null), com.velvitix.android.data.remote.qNa.response.Data::class.java)
    }

    fun setQna_data(value: com.velvitix.android.data.remote.qNa.response.Data?) {
        pref.edit().putString(QNA_DATA, Gson().toJson(value)).apply()
    }

    /**
     * Returns null when no block type has been saved.
     */
    fun getBlockType() : String? {
        return pref.getString(BLOCK_TYPE,null)
    }

    fun setBlockType(value: String?) {
        pref.edit().putString(BLOCK_TYPE,value).apply()
    }

    fun getPhone_number() : String? {
        return pref.getString(PHONE_NUMBER,null)
    }

    fun setPhone_number(value: String?) {
        pref.edit().putString(PHONE_NUMBER,value).apply()
    }

    /**
     * Returns false until the flag is set.
     */
    fun getBack_stack() : Boolean {
        return pref.getBoolean(BACK_STACK,false)
    }

    fun setBack_stack(value: Boolean) {
        pref.edit().putBoolean(BACK_STACK,value).apply()
    }


    /**
     * The three sync flags below each default to false until a setter stores true.
     */
    fun getSyncMyMessage() : Boolean {
        return pref.getBoolean(FETCH_MYMESSAGE,false)
    }

    fun setSyncMyMessage(value: Boolean) {
        pref.edit().putBoolean(FETCH_MYMESSAGE,value).apply()
    }

    fun getSyncProfile() : Boolean {
        return pref.getBoolean(FETCH_PROFILE,false)
    }

    fun setSyncProfile(value: Boolean) {
        pref.edit().putBoolean(FETCH_PROFILE,value).apply()
    }

    fun getFetchSettings() : Boolean {
        return pref.getBoolean(FETCH_SETTINGS,false)
    }

    fun setFetchSettings(value: Boolean) {
        pref.edit().putBoolean(FETCH_SETTINGS,value).apply()
    }

}
