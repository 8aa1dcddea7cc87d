/*
 * Top-level request that pairs an Authentication with the Body of feed and message data.
 */
package com.velvitix.android.DataModels.Feeds.DirectMessage.Request

import com.velvitix.android.DataModels.Generic.Authentication

data class SendFeedDmRequest (val authentication: Authentication, val body: Body)
