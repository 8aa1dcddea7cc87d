/*
 * Gathers the app's shared constants in one companion object. It holds an Int day length in
 * milliseconds, deeplink URL strings, short platform and login identifiers, a long run of
 * snake_case string labels, collection names, build flavour names, and one Set of navigation
 * destination ids. Apart from that Set, every member is a const val, so each use is replaced by
 * its literal at compile time. No call order or shared mutable state is involved. The Set is the
 * only value built at runtime, when the companion object is first initialized.
 */
package com.velvitix.android.Utils

import com.velvitix.android.R

/**
 * Members sit in the companion object, so callers read them as Global.NAME; an instance of Global
 * carries nothing of its own.
 */
class Global {
    /**
     * Java code sees each const val here as a static final field on Global, while the non-const
     * rootDestinations is reached through Global.Companion.
     */
    companion object
    {
        // 86400000 is 24 × 60 × 60 × 1000. It is an Int, so products with it overflow past 24
        // days: 24 × 86400000 = 2,073,600,000 still fits, but 25 × 86400000 = 2,160,000,000
        // exceeds Int.MAX_VALUE (2,147,483,647). Convert to Long before multiplying larger counts.
        const val DAY_IN_MILLIS = 86400000
        // Also spliced into DEEPLINK_VELVITIX_ME, so changing this value changes that link too.
        const val GET_VELVITIX_ME = "getVelvitixMe"
        // Built by string template from GET_VELVITIX_ME; a const val may only interpolate other
        // compile-time constants like this one.
        const val DEEPLINK_VELVITIX_ME = "https://app.example?$GET_VELVITIX_ME"
        const val DEEPLINK_PLAYERID_PREFIX = "https://app.example?playerId="
        // A number with a leading '+' is appended as-is too; in a form-encoded query string a
        // literal '+' is commonly decoded as a space.
        const val DEEPLINK_MOBILE_PREFIX = "https://app.example?mobileNumber="
        const val DEEPLINK_VELVITIX_WEBUSER = "https://app.example?webUser="
        const val DEEPLINK_CHANNEL_ID = "https://app.example?channelId="
        // Two distinct labels so that a notification being received and being clicked can be told
        // apart by value.
        const val NOTI_RECEIVED = "noti_received"
        const val NOTI_CLICKED = "noti_clicked"
        const val FCM_SECRET = "YOUR_FCM_SECRET"
        // Short lowercase identifiers; string equality is case-sensitive, so "Google" would not
        // equal GOOGLE_LOGIN and "IOS" would not equal IOS.
        const val GOOGLE_LOGIN = "google"
        const val FACEBOOK_LOGIN = "facebook"
        const val ANDROID = "android"
        const val IOS =  "ios"
        const val MOBILE =  "mobile"
        const val STRIPE = "stripe"
        // From here most values are snake_case labels whose text usually mirrors the constant
        // name, though not always: SIGNIN_FB_DEEPLINK holds "signin_fb_playerId". Anything
        // matching on these strings goes by the value, not the name.
        const val SIGNIN_FB = "signin_fb"
        const val SIGNIN_FB_EXCEPTION = "signin_fb_exception"
        const val SIGNIN_FB_DEEPLINK = "signin_fb_playerId"
        const val SIGNIN_FB_DEEPLINK_PHONE = "signin_fb_deeplink_phone"
        const val SIGNIN_FB_FAILED = "signin_fb_failed"
        const val SIGNIN_FB_CANCELLED = "signin_fb_cancelled"
        const val SIGNIN_FB_JSONEXCEPTION = "signin_fb_jsonexception"
        const val SIGNIN_FB_NULLPOINTEREXCEPTION = "signin_fb_nullpointer"
        const val SIGNIN_PHONE = "signin_phone"
        const val SIGNIN_PHONE_IMAGEUPLOADFAILED = "signin_phone_imageuploadfailed"
        const val SIGNIN_PHONE_FAILED = "signin_phone_failed"
        const val SWITCH_TO_ANONYMOUS = "switch_to_anonymous"
        const val SWITCH_TO_FB_FRIENDS = "switch_to_fb_friends"
        const val SWITCH_TO_FEELINGS = "switch_to_feelings"
        const val SWITCH_TO_QNA = "switch_to_qna"
        const val SWITCH_TO_CONTACTS = "switch_to_contacts"
        const val SWITCH_TO_PROFILE = "switch_to_profile"
        const val SWITCH_TO_FEED = "switch_to_feed"
        const val SWITCH_TO_CREATE_FEED = "switch_to_create_feed"
        const val SWITCH_TO_DM = "switch_to_dm"
        const val SWITCH_TO_ICERBREAKER = "switch_to_icebreaker"
        const val SWITCH_TO_SETTINGS = "switch_to_settings"
        const val SWITCH_TO_FRIENDS = "switch_to_friends"
        const val SWITCH_TO_INBOX = "switch_to_inbox"
        const val SWITCH_TO_EDIT_PROFILE = "switch_to_editprofile"
        const val SWITCH_TO_ABOUT_US = "switch_to_about_us"
        const val SWITCH_TO_FEEDBACK = "switch_to_feedback"
        const val SWITCH_TO_DELETE_ACCOUNT = "switch_to_delete_account"
        const val SWITCH_TO_CHAT = "switch_to_chat"
        const val SWITCH_TO_SUGGESTION = "switch_to_suggestion"
        const val SWITCH_TO_HELP_N_SUPPORT = "switch_to_help&support"
        const val SWITCH_TO_FB_DM = "switch_to_dm"
        const val SWITCH_TO_CHATS = "switch_to_chats"
        const val ONBOARDING_SELECT_MALE  = "onboarding_select_male"
        const val ONBOARDING_SELECT_FEMALE = "onboarding_select_female"
        const val ONBOARDING_COMPLETE = "onboarding_complete"
        const val PRE_ONBOARDING = "pre_onboarding"
        // These two values embed the success flag text, parentheses and colon included, so they
        // are not plain snake_case like their neighbours.
        const val API_FAILURE = "api_failure(success:false)"
        const val API_SUCCESS = "api_success(success:true)"
        const val API_RESPONSE = "api_response"
        const val API_CALL = "api_call"
        const val API_SERIALIZATION_FAILED = "api_response_serialization_failed"
        const val FB_CONNECT_VIEW = "fb_connect_view"
        const val FB_CONNECT_SUCCESS = "fb_connect_success"
        const val FB_CONNECT_CANCEL = "fb_connect_cancel"
        const val FB_CONNECT_FAILED = "fb_connect_failed"
        const val GOOGLE_PAY_CLICKED = "google_pay_clicked"
        const val BRAINTREE_CLICKED = "braintree_clicked"
        const val ON_CLICK_HEART = "on_click_heart"
        const val ON_CLICK_FILTER = "on_click_filter"
        const val ON_CLICK_TAP_TO_MATCH = "on_click_tap_to_match"
        const val APPLY_FILTER = "apply_filter"
        const val SEARCHING_SCREEN  = "searching_screen"
        const val BACK_FROM_CHAT_OVER_FREE = "back_from_chat_over_free"
        const val BACK_FROM_CHAT_OVER_PREMIUM = "back_from_chat_over_premium"
        const val BACK_FROM_CHAT_SEARCHING = "back_from_chat_searching"
        const val CHAT_LIVE = "chat_live"
        const val CHAT_OVER = "chats_over"
        const val PAYMENT_FAILURE_FROM_SERVER = "payment_failure_from_server"
        const val PAYMENT_SUCCESS_SCREEN = "payment_success_screen"
        const val LOCATION_UPDATE = "location_update"
        // Capitalised "Point", unlike the lowercase labels around it; a case-sensitive comparison
        // needs this exact form.
        const val POINT = "Point"
        const val LOCATION_LAT_LONG_NULL = "location_lat_long_null"
        const val LOCATION_REVERSE_GEOCODE_FAILED = "location_reverse_geo_code_failed"
        const val LOCATION_EXCEPTION = "location_exception"
        const val FETCH_FB_FRIENDS = "fetch_fb_friends"
        const val FETCH_FB_FRIENDS_FAILED = "fetch_fb_friends_failed"
        const val FETCH_FEEDS = "fetch_feeds"
        const val FETCH_FEEDS_FAILED = "fetch_feeds_failed"
        const val FETCH_FEEDS_PROFILE = "fetch_feeds_profile"
        const val FETCH_QNA_USERS = "fetch_qna_users"
        const val SHARE_PROFILE  = "share_profile"
        const val QNA_PROFILE_SHARE  = "qna_profile_share"
        const val SHARE_FEED_FROM_PROFILE = "share_feed_from_profile"
        const val FETCH_CONTACTS = "fetch_contacts"
        const val FETCH_CONTACTS_FAILED = "fetch_contacts_failed"
        const val USER_CONVERTED = "user_converted"
        const val GET_QNA_RANDOM_QUESTION = "get_qna_random_question"
        const val USER_CONVERSION_FAILED = "user_conversion_fail"
        const val CONTANT_PERMISSION_ALLOWED = "contact_permission_allowed"
        const val CONTACT_PERMISSION_DENIED = "contact_permission_denied"
        const val CHAT_AND_PROFILE_SCREEN = "chat_and_profile_screen"
        const val USER_RATED_LATER  = "user_rated_later"
        const val USER_RATED  = "user_rated"
        const val SUB_VIEW = "subscription_plan_view"
        const val SUB_PAYMENT_FAILURE = "subscription_payment_failure"
        const val SUB_SUCCESS_FROM_APP = "subscription_success_from_appstore"
        const val SUB_SUCCESS_FROM_SERVER = "subscription_success_from_server"
        const val SUB_PURCHASED = "subscription_purchased"
        const val SUB_WAITING = "subscription_waiting"
        const val SUB_DISMISS = "subscription_plan_view_dismiss"
        const val FEED_DM = "feed_dm"
        const val FEED_DM_FAILED = "feed_dm_failed"
        const val DM_DISMISS = "dm_dismiss"
        // Bare names with no slashes or suffixes, unlike the event-style labels around them.
        const val FIREBASE_CHAT = "chats"
        const val FIREBASE_FRIENDS = "friends"
        const val FIREBASE_PRESENCE = "presence"
        const val FIREBASE_TIMELOGS = "timelogs"
        const val CHAT_MESSAGE_SENT = "chat_message_sent"
        const val CHAT_TIPS = "chat_tips"
        const val REPORT_CHAT = "report_chat"
        const val REPORT_FRIEND = "report_friend"
        // Uppercase "FEMALE" and "MALE", distinct from the lowercase onboarding labels above;
        // equality with "female" is false.
        const val FEMALE = "FEMALE"
        const val MALE = "MALE"
        const val CHAT_PROFILE = "chat_profile"
        const val STORY_REPLY_SCREEN  = "story_reply_screen"
        const val STORY_REPLY_SENT  = "story_reply_sent"
        const val MESSAGING_NOT_WORKING_AFTER_PAYMENT  = "messaging_not_working_after_payment"
        const val REPORT_FRIEND_FAILED = "report_friend_failed"
        const val REPORT_FRIEND_EMPTY = "report_friend_empty"
        const val REPORT_FRIEND_WITH_DM = "report_friend_with_dm"
        const val REPORT_CHAT_FAILED = "report_chat_failed"
        const val REMOVE_FRIEND = "remove_friend"
        const val REMOVE_FRIEND_FAILED = "remove_friend_failed"
        const val FRIEND_DM_FAILED = "friend_dm_failed"
        const val CONTACT_DM_FAILED = "contact_dm_failed"
        const val CONTACT_DM = "contact_dm"
        const val FRIEND_DM = "friend_dm"
        // The value is camelCase "iceBreakersBookmark", not snake_case like the name suggests for
        // its neighbours.
        const val ICEBREAKER_BOOKMARK = "iceBreakersBookmark"
        const val REPORT_CHAT_SUCCESS = "report_chat_success"
        const val CREATE_FEED_FAILED = "create_feed_failed"
        const val LEAVE_SUGGESTION  = "leave_suggestion"
        const val LEAVE_SUGGESTION_FAILED = "leave_suggestion_failed"
        const val FEED_WITH_IMAGE  = "feed_with_image"
        const val FEED_WITHOUT_IMAGE  = "feed_without_image"
        const val ON_PLAN_CLICK = "on_click_plan"
        const val REPLY_ON_FB  = "reply_on_fb"
        const val CREATE_FEED_DISMISS  = "create_feed_dismiss"
        const val CLICK_BUY_PREMIUM_PRIVATE_REPLY = "click_buy_premium_private_reply"
        const val CLICK_BUY_PREMIUM_STORY_REPLY  = "click_buy_premium_story_reply"
        const val CLICK_BUY_PREMIUM_MY_PROFILE  = "click_buy_premium_by_myprofile"
        const val CLICK_BUY_PREMIUM_CHAT = "click_buy_premium_chat"
        const val CLICK_BUY_PREMIUM_CREATE_STORY  = "click_buy_premium_create_story"
        const val FEED_SCROLLED = "feed_scrolled"
        const val HELP_SUPPORT  = "help_support"
        const val SUBMIT_FEEDBACK = "submit_feedback"
        const val SUBMIT_FEEDBACK_FAILED = "submit_feedback_failed"
        const val HELP_SUPPORT_FAILED = "help_support_failed"
        const val LOGGOUT_USER  = "logout_user"
        const val LOGGOUT_USER_FAILED  = "logout_user_failed"
        const val DELETE_CHAT = "delete_chat"
        const val DELETE_CHAT_FAILED = "delete_chat_failed"
        const val DELETE_FEED = "delete_feed"
        const val DELETE_FEED_FAILED = "delete_feed_failed"
        const val CREATE_FEED = "create_feed"
        const val LINKED_FEED = "liked_feed"
        const val LINKED_FEED_FAILED = "like_feed_failed"
        const val DISLINKED_FEED = "disliked_feed"
        const val DISLINKED_FEED_FAILED = "dislike_feed_failed"
        const val PRIVATE_REPLY = "private_reply"
        const val PRIVATE_REPLY_FAILED = "private_reply_failed"
        const val PRIVATE_REPLY_UNSUBSCRIBED = "private_reply_unsubscribed"
        const val FEED_SHARE  = "feed_share"
        const val FEED_REPLY  = "feed_reply"
        const val TAP_TO_UNLOCK_PHOTO  = "tap_to_unlock_photo"
        const val DELETE_ACCOUNT = "delete_account"
        const val DELETE_ACCOUNT_FAILED = "delete_account_failed"
        const val END_CHAT = "end_chat"
        const val END_CHAT_SUCCESS = "end_chat_success"
        const val FORCE_DEEP_LINK = "force_deep_link"
        const val FORCE_DEEP_LINK_FAILED  = "force_deep_link_failed"
        const val FIRBASE_INVALID_DATA  = "firebase_invalid_data"
        const val FETCH_CHAT_PROFILE = "fetch_chat_profile"
        const val SAVE_QNA  = "save_qna"
        const val FEED_ANON = "feed_anon"
        const val FEED_NON_ANON  = "feed_non_anon"
        //Firestore
        const val FIRESTORE_USER_BOOKMARK = "userbookmarks"
        const val FIRESTORE_ICEBREAKERS = "icebreakers"
        // USER_BOOKMARK ("userBookmark") differs from FIRESTORE_USER_BOOKMARK ("userbookmarks") in
        // case and by the trailing s, so the two cannot stand in for each other.
        const val USER_BOOKMARK = "userBookmark"
        const val FIRESTORE_BOOKMARKS = "bookmarks"

        const val DATABASE_NAME = "velvitix_database"
        // Flavour names keep their exact case, e.g. "nearGroup" with a capital G, so a comparison
        // must match that spelling.
        const val BUILD_FLAVOUR_NEARGROUP = "nearGroup"
        const val BUILD_FLAVOUR_VELVITIX = "velvitix"

        // A Set cannot be a const val, so this is a plain val built once when the companion object
        // initializes. setOf gives a read-only set of these five R.id values in insertion order; a
        // duplicate id would be kept only once.
        val rootDestinations = setOf(
            R.id.newFeedFrag,
            R.id.chatNowFrag,
            R.id.qnAFrag,
            R.id.anonMessageFrag,
            R.id.userProfileFrag

        )
    }


}
