/*
 * Turns a list of inbox MsgX objects into a JSON string with Gson and back again, so the two
 * methods work as a pair on the same format.
 */
package com.velvitix.android.Utils.dataConverters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MsgX
import java.io.Serializable

class MessageXConverter : Serializable {

    fun fromMsgXList(messageX: List<MsgX>): String {
        val gson = Gson()
        val type = object : TypeToken<List<MsgX>>() {}.type
        return gson.toJson(messageX, type)
    }

    /**
     * Reads back JSON made by fromMsgXList; the TypeToken gives Gson the element type, so it
     * builds MsgX items and not generic maps.
     */
    fun toMsgXList(msgX: String): List<MsgX> {
        val gson = Gson()
        val type = object : TypeToken<List<MsgX?>?>() {}.type
        return gson.fromJson<List<MsgX>>(msgX, type)
    }
}
