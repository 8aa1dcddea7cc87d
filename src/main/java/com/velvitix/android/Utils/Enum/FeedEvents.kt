/*
 * Lists feed actions with their event strings; the first seven are uppercase, while LIKE, DISLIKE
 * and CREATE use lowercase.
 */
package com.velvitix.android.Utils.Enum

enum class FeedEvents(val event: String) {
    UPVOTE("UPVOTE"),
    DOWNVOTE("DOWNVOTE"),
    REPORT("REPORT"),
    SHARE("SHARE"),
    DELETE("DELETE"),
    REMOVE("REMOVE"),
    PRIVATE_REPLY("PRIVATE_REPLY"),
    LIKE("like"),
    DISLIKE("dislike"),
    CREATE("create")
}
