/*
 * Describes one conversation entry in the get-messages reply: feed fields such as feedId, feedText
 * and hashtag, a playerId and name, anonymity and ownership flags, the utime stamp, and the
 * MessageItem lines in msg.
 */
package app.chat.messages

import com.google.gson.annotations.SerializedName

/**
 * isAnon, isChatOwner, isFeedAnon, msg, playerId and utime have no defaults, so there is no
 * no-argument constructor. Gson then allocates the object without running the constructor, and a
 * missing key leaves such a field null or false despite its declared type.
 */
data class MessageObject(

    @SerializedName("feedId")
    val feedId: String? = null,

    @SerializedName("feedText")
    val feedText: String? = null,

    @SerializedName("feedTime")
    val feedTime: String?  = null,

    @SerializedName("gameId")
    val gameId: String? = null,

    @SerializedName("hashtag")
    val hashtag: String? = null,

    @SerializedName("image")
    val image : String? = null,

    @SerializedName("isAnon")
    val isAnon: Boolean,

    @SerializedName("is_chat_owner")
    val isChatOwner: Boolean,

    @SerializedName("isFeedAnon")
    val isFeedAnon: Boolean,

    @SerializedName("locale")
    val locale: String?  = null,

    @SerializedName("msg")
    val msg :  List<MessageItem>,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("playerId")
    val playerId: String,

    @SerializedName("utime")
    val utime: String,

    @SerializedName("p1")
    val p1: String?  = null,

    @SerializedName("fb_id")
    val fbId: String?  = null

    ) {



    override fun toString(): String {
        return "MessageObject(feedId=$feedId, feedText=$feedText, feedTime=$feedTime," +
                " gameId=$gameId, hashtag=$hashtag, image=$image, isAnon=$isAnon, isChatOwner=$isChatOwner," +
                " isFeedAnon=$isFeedAnon, locale=$locale, msg=$msg, name=$name, playerId=$playerId," +
                " utime=$utime, p1=$p1, fbId=$fbId)"
    }
}
