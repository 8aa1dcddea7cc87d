/*
 * Maps one user feed entry from JSON via Gson, reusing MediaData from the getFeeds package. Its
 * identity rests on unencryptedId alone, so collections treat entries with the same id as one item
 * whatever their other fields hold.
 */
package com.velvitix.android.data.remote.feed.getUserFeeds

import com.google.gson.annotations.SerializedName
import com.velvitix.android.data.remote.feed.getFeeds.response.MediaData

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
    val mediaData: MediaData,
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
    val yob: Int
){
    // equals and hashCode are based on unencryptedId only
    override fun equals(other: Any?): Boolean {
        // Other fields are ignored, so two entries sharing unencryptedId but differing in feedText
        // or reportCount compare equal.
        return other is UserFeedsData && unencryptedId == other.unencryptedId
    }

    override fun hashCode(): Int {
        // Hashes the same single field as equals, so equal entries always land in the same HashSet
        // or HashMap bucket.
        return try {
            unencryptedId.hashCode()
        } catch (e: NullPointerException) {
            // Gson can leave a non-null Kotlin field null when the JSON lacks it; that entry then
            // hashes to 0.
            0
        } catch (e: NumberFormatException) {
            0
        }
    }
}
