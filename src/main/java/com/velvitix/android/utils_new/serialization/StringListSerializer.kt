/*
 * Converts string lists to and from JSON with Gson, and both token classes describe the same
 * List<String> type.
 */
package com.velvitix.android.utils_new.serialization

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.util.ArrayList

// Serialize a list
class StringListSerializer: Serializable {
    class StringListWriteToken : TypeToken<List<String>>()
    class StringListReadToken : TypeToken<List<String>>()
    fun serialize(list: ArrayList<String>?): String {
        return Gson().toJson(list, StringListReadToken().type)
    }
    fun deserialize(listJson: String?): ArrayList<String>?{
        return try {
            // Any parse failure is caught and returned as null, which is also the result for a
            // null input.
            Gson().fromJson(listJson, StringListWriteToken().type)
        } catch (e: Exception) {
            null
        }
    }
}
