/*
 * Holds the server's answer to a block-user call, read by Gson from chatid_blocked and success,
 * both staying false when a key is missing.
 */
package app.chat.blockuser

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BlockUserResponse(
    @SerializedName("chatid_blocked")
    private var chatIdBlocked: Boolean = false,

    @SerializedName("success")
    private var success: Boolean = false,
){
    fun isChatIdBlocked(): Boolean {
        return chatIdBlocked
    }

    override fun toString(): String {
        return "BlockUserResponse(isChat_IdBolck=$chatIdBlocked, success=$success)"
    }
}
