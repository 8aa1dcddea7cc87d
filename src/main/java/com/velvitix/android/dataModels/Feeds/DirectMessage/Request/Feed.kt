/*
 * Describes a feed entry by id, text, time and hashtag, all kept as plain strings.
 */
package com.velvitix.android.DataModels.Feeds.DirectMessage.Request

data class Feed (val feedId: String, val feedText: String, val feedTime: String, val hashtag: String)
