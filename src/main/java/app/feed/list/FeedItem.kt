package app.feed.list

import com.google.gson.annotations.SerializedName

/**
 * This is a list class of the GET FEEDS API
 */
class FeedItem(
    @SerializedName("city")
    val city: String?,
    /**
     * Country of the creator
     */
    @SerializedName("country")
    val country: String?,
    /**
     * The time stamp when the feed was created
     */
    @SerializedName("created_at")
    val createdAt: Long,
    /**
     * The distance of the creator from the user
     */
    @SerializedName("distance")
    val distance: Int,
    /**
     * Feed id
     */
    @SerializedName("feed_id")
    val feedId: String,

    /**
     * The description of the feed
     */
    @SerializedName("feedText")
    val feedText: String,

    /**
     * The type of feed
     */
    @SerializedName("feedType")
    val feedType: String,
    /**
     * The feed user gender
     */
    @SerializedName("gender")
    val gender: String,

    /**
     * The hashtag in the feed
     */
    @SerializedName("hashtag")
    val hashtag: String?,

    /**
     * Indicates whether the user is the creator of the feed
     */
    @SerializedName("isCreator")
    var creator: Boolean,

    /**
     * An indication of whether the feed is profane (boolean)
     */
    @SerializedName("isProfane")
    val profane: Boolean,

    /**
     * The feed media data
     */
    @SerializedName("mediaData")
    val mediaData: FeedMediaData,
    /**
     * Feed creator name
     */
    @SerializedName("name")
    val name: String,

    /**
     * Feed creator profile photo
     */
    @SerializedName("profile_pic")
    val profilePic: String,
    /**
     * Question text in case of question type feed
     */
    @SerializedName("question_text")
    val questionText: String?,

    /**
     * The report count of the feed
     */
    @SerializedName("report_count")
    val reportCount: Int?,

    /**
     * The unique id of the feed
     */
    @SerializedName("unencrypted_id")
    val unencryptedId: String,

    /**
     * Unique user id of the feed
     */
    @SerializedName("user_id")
    val userId: String,

    /**
     * The feed creator's user type
     */
    @SerializedName("user_type")
    val userType: String,

    /**
     * The year of the birth of the creator
     */
    @SerializedName("yob")
    val yob: Int,

    /**
     * The info of wheather the current user likes the feed or not
     */
    @SerializedName("is_liked")
    var liked: Boolean = false,

    /**
     * The info of wheather the current user follows the creator of the feed
     */
    @SerializedName("is_follow")
    var follow: Boolean = false,

    /**
     * The count of the likes for the feed
     */
    @SerializedName("like_count")
    var likeCount: Int = 0,

    @SerializedName("comment_count")
    var commentCount: Int = 0,
    val updatedTime: Int,

    /**
     * Flag to hold info whether the video is playing or not
     */
    var playing: Int = 0

) {
    /**
     * Two items are equal whenever unencryptedId matches. Liked, follow, counts, playing and every
     * other property are ignored, so an item is still found in a list or set after those change.
     */
    override fun equals(other: Any?): Boolean {
        return other is FeedItem && unencryptedId == other.unencryptedId
    }

    /**
     * The hash uses only unencryptedId so that it stays consistent with equals. Either caught
     * exception gives 0, which still satisfies the equals contract.
     */
    override fun hashCode(): Int {
        return try {
            unencryptedId.hashCode()
        } catch (e: NullPointerException) {
            0
        } catch (e: NumberFormatException) {
            0
        }
    }

    /**
     * Prints every constructor property, including the mutable liked, follow, likeCount,
     * commentCount and playing fields. The label reads Data, not FeedItem.
     */
    override fun toString(): String {
        return "Data(city=$city, country=$country, createdAt=$createdAt, distance=$distance, feedId=$feedId, feedText=$feedText, feedType=$feedType, gender=$gender, hashtag=$hashtag, isCreator=$creator, isProfane=$profane, mediaData=$mediaData, name=$name, profilePic=$profilePic, questionText=$questionText, reportCount=$reportCount, unencryptedId=$unencryptedId, userId=$userId, userType=$userType, yob=$yob, isLiked=$liked, isFollow=$follow, likeCount=$likeCount, commentCount=$commentCount, updatedTime=$updatedTime, isPlaying=$playing)"
    }


}
