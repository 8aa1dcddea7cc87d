/*
 * Resets the main screen for a deep link by rebuilding the pager, showing the chat page and
 * clearing rewardGranted.
 */
package com.velvitix.android.view.activities

internal class DeepLinkRefreshCoroutine(private val activity: MainActivity) {
    fun invoke() {
        activity.setupViewPager()
        val chatIndex = activity.chatIndex
        activity.selectPage(chatIndex)
        activity.rewardGranted = false
    }
}
