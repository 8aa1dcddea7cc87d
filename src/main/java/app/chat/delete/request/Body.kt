/*
 * Gson body carrying chat_id and playerId, both declared non-null strings.
 */
package app.chat.delete.request

import com.google.gson.annotations.SerializedName

data class Body @JvmOverloads constructor(
    @field:SerializedName("chat_id")
    val chat_id: String,
    @field:SerializedName("playerId")
    val playerId: String
)
