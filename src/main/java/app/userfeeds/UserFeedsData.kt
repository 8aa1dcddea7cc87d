/*
 * Gson model of one feed entry with user, location, media, moderation and counter fields, read
 * from the snake_case or camelCase JSON keys given in the annotations. updatedTime and isPlaying
 * have no annotation, so Gson matches them by field name. equals and hashCode both depend only on
 * unencryptedId.
 */
package app.userfeeds

import app.feed.list.FeedMediaData
import com.google.gson.annotations.SerializedName

/**
 * isLiked, likeCount and commentCount are var and left out of equality, so changing them in place
 * keeps a stored entry findable in hash sets and maps.
 */
data class UserFeedsData(

    @SerializedName("city")
    val city: String?,

    @SerializedName("country")
    val country: String?,

    @SerializedName("created_at")
    val createdAt: Long,

    @SerializedName("distance")
    val distance: Int,

    @SerializedName("feed_id")
    val feedId: String,

    @SerializedName("feedText")
    val feedText: String,

    @SerializedName("feedType")
    val feedType: String,

    @SerializedName("gender")
    val gender: String,

    @SerializedName("hashtag")
    val hashtag: String?,

    @SerializedName("isCreator")
    val isCreator: Boolean,

    @SerializedName("isProfane")
    val isProfane: Boolean,

    @SerializedName("mediaData")
    val mediaData: FeedMediaData,

    @SerializedName("name")
    val name: String,

    @SerializedName("profile_pic")
    val profilePic: String,

    @SerializedName("question_text")
    val questionText: String?,

    @SerializedName("report_count")
    val reportCount: Int?,

    @SerializedName("unencrypted_id")
    val unencryptedId: String,

    @SerializedName("user_id")
    val userId: String,

    @SerializedName("user_type")
    val userType: String,

    @SerializedName("yob")
    val yob: Int,

    @SerializedName("is_liked")
    var isLiked: Boolean = false,

    @SerializedName("like_count")
    var likeCount: Int = 0,

    @SerializedName("comment_count")
    var commentCount: Int = 0,

    val updatedTime: Int,
    val isPlaying: Int = 0
) {
    /**
     * Identity is unencryptedId alone, so differing like counts still compare equal. Anything
     * that is not a UserFeedsData is unequal.
     */
    override fun equals(other: Any?): Boolean {
        return other is UserFeedsData && unencryptedId == other.unencryptedId
    }

    /**
     * Matches equals, so two entries with the same unencryptedId hash alike. If Gson leaves
     * unencryptedId null despite its non-null type, the call throws NullPointerException and 0 is
     * returned.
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
}
