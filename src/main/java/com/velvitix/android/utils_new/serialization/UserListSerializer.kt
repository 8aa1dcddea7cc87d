/*
 * Converts lists of ConnectedUsers to and from JSON with Gson, using TypeToken subclasses to keep
 * the element type.
 */
package com.velvitix.android.utils_new.serialization

import app.video.dto.ConnectedUsers
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

// Serialize a list of connected users
class UserListSerializer: Serializable {
    class UserListReadToken : TypeToken<List<ConnectedUsers>>()
    class UserListWriteToken : TypeToken<List<ConnectedUsers>>()
    fun serialize(userList: List<ConnectedUsers>?): String {
        return Gson().toJson(userList, UserListWriteToken().type)
    }
    fun deserialize(userListJson: String?): List<ConnectedUsers>{
        // A null input or JSON null becomes an empty list, while malformed JSON throws from Gson.
        return Gson().fromJson<List<ConnectedUsers>>(userListJson, UserListReadToken().type) ?: emptyList()
    }
}
