/*
 * Gson reads reveal_chat_count into a nullable integer that stays null when the key is absent.
 */
package app.model.response

import com.google.gson.annotations.SerializedName

data class Reveal(
    @SerializedName("reveal_chat_count") val revealChatCount: Int?
)
