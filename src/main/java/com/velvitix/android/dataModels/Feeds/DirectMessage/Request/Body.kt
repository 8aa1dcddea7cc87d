/*
 * Groups one Feed and one MsgData as the body that SendFeedDmRequest carries.
 */
package com.velvitix.android.DataModels.Feeds.DirectMessage.Request

data class Body (val feed: Feed, val msgData: MsgData)
