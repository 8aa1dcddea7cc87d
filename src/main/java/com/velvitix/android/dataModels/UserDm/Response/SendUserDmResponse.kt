/*
 * Flags returned after a message is sent; isBlock, isSubscribed and message may be null.
 */
package com.velvitix.android.DataModels.UserDm.Response

data class SendUserDmResponse(
    val MsgSendDetailsStatus:Boolean,
    val hasBotLink:Boolean,
    val isBlock:Boolean?,
    val isFirstMsg:Boolean,
    val success:Boolean,
    val isSubscribed:Boolean?,
    val message:String?
)
