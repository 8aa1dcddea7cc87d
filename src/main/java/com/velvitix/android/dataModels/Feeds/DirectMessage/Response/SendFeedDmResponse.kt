/*
 * Holds a reply with a nullable message, a required success flag, and nullable isBlock and
 * isSubscribed flags.
 */
package com.velvitix.android.DataModels.Feeds.DirectMessage.Response

data class SendFeedDmResponse(val message: String?, val success: Boolean, val isBlock: Boolean?, val isSubscribed: Boolean?) {
}
