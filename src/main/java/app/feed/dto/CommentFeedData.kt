/*
 * Holds one feed post as Gson reads it from JSON, with the poster's profile details, location,
 * counts and flags, and an optional nested media object read into FeedMediaData. Each property
 * carries its exact JSON key, and these keys mix snake_case and camelCase spellings, so changing
 * one breaks that field's mapping without any error.
 */
package app.feed.dto

import app.feed.list.FeedMediaData
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for absent keys: JSON holding only feed_id gives likeCount 0, isLiked false and
 * mediaData null. All properties are var, so equality follows later edits.
 */
data class CommentFeedData(
    @SerializedName("city") var city: String? = null,
    @SerializedName("comment_count") var commentCount: Int = 0,
    @SerializedName("country") var country: String? = null,
    @SerializedName("created_at") var createdAt: Long = 0L,
    @SerializedName("distance") var distance: Int = 0,
    @SerializedName("feed_id") var feedId: String? = null,
    @SerializedName("feed_status") var feedStatus: Int = 0,
    @SerializedName("feedText") var feedText: String? = null,
    @SerializedName("feedType") var feedType: String? = null,
    @SerializedName("gender") var gender: String? = null,
    @SerializedName("hashtag") var hashtag: String? = null,
    @SerializedName("isCreator") var isCreator: Boolean = false,
    @SerializedName("is_follow") var isFollow: Boolean = false,
    @SerializedName("is_liked") var isLiked: Boolean = false,
    @SerializedName("isProfane") var isProfane: Boolean = false,
    @SerializedName("like_count") var likeCount: Int = 0,
    @SerializedName("mediaData") var mediaData: FeedMediaData? = null,
    @SerializedName("my_best_trait") var myBestTrait: String? = null,
    @SerializedName("question_text") var questionText: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("price") var price: Int = 0,
    @SerializedName("profile_pic") var profilePic: String? = null,
    @SerializedName("unencrypted_id") var unencryptedId: String? = null,
    @SerializedName("user_id") var userId: String? = null,
    @SerializedName("user_locale") var userLocale: String? = null,
    @SerializedName("user_type") var userType: String? = null,
    @SerializedName("user_version_code") var userVersionCode: Int = 0,
    @SerializedName("view_count") var viewCount: Int = 0,
    @SerializedName("yob") var yob: Int = 0
)
