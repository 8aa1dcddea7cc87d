/*
 * Post actions mapped to event strings: the first seven are uppercase and the last five lowercase,
 * so comparisons must match case exactly.
 */
package com.velvitix.android.utils_new.chatevents

enum class PostAction(val event: String) {
    UPVOTE("UPVOTE"),
    DOWNVOTE("DOWNVOTE"),
    REPORT("REPORT"),
    SHARE("SHARE"),
    DELETE("DELETE"),
    REMOVE("REMOVE"),
    PRIVATE_REPLY("PRIVATE_REPLY"),
    LIKE("like"),
    DISLIKE("dislike"),
    CREATE("create"),
    PROFILE("profile"),
    SHARE_VOICE_FEED("share_voice_feed");
}
