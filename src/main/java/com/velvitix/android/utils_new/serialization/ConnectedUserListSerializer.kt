/*
 * Converts lists of ConnectedUser to and from JSON with Gson, using TypeToken subclasses so the
 * generic element type survives erasure at runtime.
 */
package com.velvitix.android.utils_new.serialization

import app.network.room.ConnectedUser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

// Serialize a list of connected users
class ConnectedUserListSerializer: Serializable {
    class ConnectedUserListReadToken : TypeToken<List<ConnectedUser>>()
    class ConnectedUserListWriteToken : TypeToken<List<ConnectedUser>>()
    fun serialize(connectedUserList: List<ConnectedUser>?): String {
        return Gson().toJson(connectedUserList, ConnectedUserListWriteToken().type)
    }
    fun deserialize(connectedUserListJson: String?): List<ConnectedUser>{
        // A null input or JSON null yields an empty list instead of null, while malformed JSON
        // still throws.
        return Gson().fromJson<List<ConnectedUser>>(connectedUserListJson, ConnectedUserListReadToken().type) ?: emptyList()
    }
}
