/*
 * Holds app-wide navigation state in companion members. These are a set of top-level destination
 * ids, which feed NavHostLayoutFragment's app bar configuration, a mutable visibility map and an
 * optional LiveData.
 */
package com.velvitix.android.utils_new

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.R

class NavState {
    companion object {
        val visibilityMap = mutableMapOf<String, Boolean>()

        /**
         * Destinations treated as top level by the app bar configuration.
         * */
        val topLevelDestinationIds = setOf(
            R.id.newFeedFrag,
            R.id.chatNowFrag,
            R.id.videoCallMainFrag,
            R.id.anonMessageFrag,
            R.id.watchFrag,
            R.id.roomFrag,
            R.id.userProfileFrag,
            R.id.alertFrag
        )

        var navVisibilityLiveData: MutableLiveData<Boolean>? = null

        fun setNavEnabled(enabled: Boolean) {}
    }
}
