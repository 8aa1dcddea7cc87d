package com.velvitix.android.Utils.dataConverters

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

class QnAUserImageXConverter : Serializable {

    /**
     * A null list is written as the string "null".
     */
    fun saveList(images: ArrayList<String>?): String {
        val gson = Gson()
        val type = object : TypeToken<List<String?>?>() {}.type
        return gson.toJson(images, type)
    }

    fun restoreList(image: String?): ArrayList<String> {
        val gson = Gson()
        val type = object : TypeToken<List<String?>?>() {}.type
        // Gson builds an ArrayList for a List type, so this cast holds; null or empty input makes
        // Gson return null, which gives an empty list.
        return (gson.fromJson<Any>(image, type) as ArrayList<String>?) ?: ArrayList()
    }
}
