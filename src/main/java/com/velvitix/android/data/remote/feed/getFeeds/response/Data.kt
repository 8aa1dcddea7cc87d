/*
 * Gson model for one feed item, holding author details, text, media and like state. Identity is
 * overridden so two items are the same when their unencryptedId matches, whatever their other
 * fields hold. hashCode hashes that same field, so hashed sets and maps agree with equals.
 */
package com.velvitix.android.data.remote.feed.getFeeds.response

import com.google.gson.annotations.SerializedName

/**
 * isCreator, isLiked and likeCount are var so an item's state can be changed in place; isLiked and
 * likeCount start at false and 0 in Kotlin-built instances.
 */
data class Data(@SerializedName("city") val city: String?,
                @SerializedName("country") val country: String?,
                @SerializedName("created_at") val createdAt: Long,
                @SerializedName("distance") val distance: Int,
                @SerializedName("feed_id") val feedId: String,
                @SerializedName("feedText") val feedText: String,
                @SerializedName("feedType") val feedType: String,
                @SerializedName("gender") val gender: String,
                @SerializedName("hashtag") val hashtag: String?,
                @SerializedName("isCreator") var isCreator: Boolean,
                @SerializedName("isProfane") val isProfane: Boolean,
                @SerializedName("mediaData") val mediaData: MediaData,
                @SerializedName("name") val name: String,
                @SerializedName("profile_pic") val profilePic: String,
                @SerializedName("question_text") val questionText: String?,
                @SerializedName("report_count") val reportCount: Int?,
                @SerializedName("unencrypted_id") val unencryptedId: String,
                @SerializedName("user_id") val userId: String,
                @SerializedName("user_type") val userType: String,
                @SerializedName("yob") val yob: Int,
                @SerializedName("is_liked") var isLiked: Boolean = false,
                @SerializedName("like_count") var likeCount: Int = 0) {
    // Feed items are identified by their unencrypted id only
    override fun equals(other: Any?): Boolean {

       // Example: items with unencryptedId "a" and likeCount 3 and 5 are equal, so a copy with
       // updated likes still matches the original.
       return other is Data && this.unencryptedId==other.unencryptedId

    }

    override fun hashCode(): Int {

        return try{ unencryptedId.hashCode() } catch (e: NullPointerException){
            0
        } catch (e: NumberFormatException){
            0
        }
    }

}
