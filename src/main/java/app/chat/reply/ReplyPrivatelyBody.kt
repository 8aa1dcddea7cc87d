/*
 * Body of a private reply, sent by Gson with from and to ids, the chat_id and gameId, the message
 * text, and the anon, is_fb_friend and is_report flags.
 */
package app.chat.reply

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null with no default, so all eight values must be supplied when the request
 * is built.
 */
data class ReplyPrivatelyBody(
    @SerializedName("anon")
    val anon:Boolean,

    @SerializedName("chat_id")
    val chatId:String,

    @SerializedName("is_fb_friend")
        val fbFriend:Boolean,

    @SerializedName("from")
        val from : String,

    @SerializedName("gameId")
        val gameId : String,

    @SerializedName("message")
        val message : String,

    @SerializedName("to")
        val to : String,

    @SerializedName("is_report")
        val isReport : Boolean

)
{
    override fun toString(): String {
        return "Body(anon=$anon, chat_id=$chatId, fbFriend=$fbFriend, from=$from, gameId=$gameId, " +
                "message=$message, to=$to, isReport=$isReport)"
    }
}
