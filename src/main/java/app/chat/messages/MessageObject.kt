package app.chat.messages

import com.google.gson.annotations.SerializedName

/**
 * Several parameters have no default, so there is no no-argument constructor. Gson then builds
 * instances without running the constructor. Defaults are not applied, and absent keys leave
 * fields null or false.
 */
data class MessageObject(

    @SerializedName("feedId")
    private val feedId: String? = null,

    @SerializedName("feedText")
    private val feedText: String? = null,

    @SerializedName("feedTime")
    private val feedTime: String?  = null,

    @SerializedName("gameId")
    private val gameId: String? = null,

    @SerializedName("hashtag")
    private val hashtag: String? = null,

    @SerializedName("image")
    private val image : String? = null,

    @SerializedName("isAnon")
    private val isAnon: Boolean,

    @SerializedName("is_chat_owner")
    private val isChatOwner: Boolean,

    @SerializedName("isFeedAnon")
    private val isFeedAnon: Boolean,

    @SerializedName("locale")
    private val locale: String?  = null,

    @SerializedName("msg")
    private val msg :  List<MessageItem>,

    @SerializedName("name")
    private val name: String? = null,

    @SerializedName("playerId")
    private val playerId: String,

    @SerializedName("utime")
    private val utime: String,

    @SerializedName("p1")
    private val p1: String?  = null,


    @SerializedName("fb_id")
    private val fbId: String?  = null


    ) {


    fun getFbId(): String? {
        return fbId
    }

    fun getFeedId(): String? {
        return feedId
    }


    fun getFeedText(): String? {
        return feedText
    }


    fun getFeedTime(): String? {
        return feedTime
    }


    fun getGameId(): String? {
        return gameId
    }


    fun getHashtag(): String? {
        return hashtag
    }


    fun getImage(): String? {
        return image
    }


    fun isAnon(): Boolean {
        return isAnon
    }


    fun isChatOwner(): Boolean {
        return isChatOwner
    }


    fun isFeedAnon(): Boolean {
        return isFeedAnon
    }


    fun getLocale(): String? {
        return locale
    }


    /**
     * Declared non-null, yet null when Gson parses JSON that lacks msg, for the reason given on
     * the class.
     */
    fun getMsg(): List<MessageItem> {
        return msg
    }


    fun getName(): String? {
        return name
    }

    /**
     * Same case as msg: null when the playerId key is missing from the JSON.
     */
    fun getPlayerId(): String {
        return playerId
    }


    /**
     * Same case as msg: null when utime is missing.
     */
    fun getUtime(): String {
        return utime
    }


    fun getP1(): String? {
        return p1
    }





    /**
     * Output includes every msg item and each item's message text.
     */
    override fun toString(): String {
        return "MessageObject(feedId=$feedId, feedText=$feedText, feedTime=$feedTime," +
                " gameId=$gameId, hashtag=$hashtag, image=$image, isAnon=$isAnon, isChatOwner=$isChatOwner," +
                " isFeedAnon=$isFeedAnon, locale=$locale, msg=$msg, name=$name, playerId=$playerId," +
                " utime=$utime, p1=$p1, fbId=$fbId)"
    }
}
