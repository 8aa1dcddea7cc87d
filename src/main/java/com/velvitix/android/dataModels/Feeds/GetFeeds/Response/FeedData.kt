/*
 * Models one feed item from the feeds response, with author details, status, counters, and nested
 * text and date objects.
 */
package com.velvitix.android.DataModels.Feeds.GetFeeds.Response

import com.velvitix.android.DataModels.Feeds.CreateFeed.Request.MediaData

import java.io.Serializable

/**
 * The vote counts and vote flags are var so they can change in place; mediaData is the only field
 * typed as nullable.
 */
data class FeedData(
    val _id: Id,
    val channelId: String,
    val comment: Int,
    val date: Date,
    var downVote: Int,
    val feedData: FeedDataX,
    val feedStatus: Int,
    val hashtag: String,
    val isAnonymous: Boolean,
    val isCreater: Boolean,
    var isDownVote: Boolean,
    val isReport: Boolean,
    var isUpVote: Boolean,
    val locale: String,
    val playerId: String,
    val profilePic: String,
    val report: Int,
    val share: Int,
    val uName: String,
    var upVote: Int,
    val mediaData: MediaData?
): Serializable
