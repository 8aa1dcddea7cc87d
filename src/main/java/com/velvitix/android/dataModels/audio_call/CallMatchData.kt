/*
 * Holds one call-match record whose Gson @SerializedName keys tie each Kotlin property to its JSON
 * field, so properties can be renamed without changing the wire format. Every field is mutable,
 * and all but two are nullable with null defaults.
 */
package com.velvitix.android.dataModels.audio_call

import com.google.gson.annotations.SerializedName

/**
 * waitingUser and isFirst3Call have no defaults, so Kotlin code must pass both. As non-null
 * Boolean they compile to JVM primitives, so when Gson fills an instance from JSON lacking either
 * key, it reads as false rather than null.
 */
data class CallMatchData(@SerializedName("callTime" ) var callTime : Int? = null,
                         @SerializedName("gameUrl"  ) var gameUrl  : String? = null,
                         @SerializedName("gender"   ) var gender   : String? = null,
                         @SerializedName("host"     ) var host     : Boolean? = null,
                         @SerializedName("matchFound" ) var matchFound : Boolean? = null,
                         @SerializedName("matchId"    ) var matchId    : String? = null,
                         @SerializedName("matchUserId" ) var matchUserId : String? = null,
                         @SerializedName("matchUserType" ) var matchUserType : String? = null,
                         @SerializedName("name"          ) var name          : String? = null,
                         @SerializedName("type"          ) var type          : String? = null,
                         @SerializedName("userId"        ) var userId        : String? = null,
                         @SerializedName("video"         ) var video         : Boolean? = null,
                         @SerializedName("waitingTime"   ) var waitingTime   : Int? = null,
                         @SerializedName("yob"           ) var yob           : Int? = null,

    @SerializedName("waitingUser"  ) var waitingUser : Boolean,
    @SerializedName("videoBlurTime"           ) var videoBlurTime           : Int? = null,
    @SerializedName("isFirst3Call"           ) var isFirst3Call           : Boolean
    )
