/*
 * Converts lists of ConnectedSpeaker to and from JSON with Gson, taking the generic list type from
 * TypeToken subclasses.
 */
package com.velvitix.android.utils_new.serialization

import app.network.room.ConnectedSpeaker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

// Serialize a NetList
class NetListSerializer: Serializable {
    class NetListReadToken : TypeToken<List<ConnectedSpeaker>>()
    class NetListWriteToken : TypeToken<List<ConnectedSpeaker>>()
    fun serialize(list: List<ConnectedSpeaker>): String {
        return Gson().toJson(list, NetListWriteToken().type)
    }
    fun deserialize(json: String): List<ConnectedSpeaker>{
        // Malformed JSON makes Gson throw, and the exception reaches the caller.
        return Gson().fromJson(json, NetListReadToken().type)
    }
}
