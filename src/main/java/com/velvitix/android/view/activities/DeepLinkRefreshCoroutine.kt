package com.velvitix.android.view.activities

internal class DeepLinkRefreshCoroutine(private val activity: MainActivity) {
    /**
     * The pager must be set up before the chat index is selected. The reward flag is then cleared.
     */
    fun invoke() {
        MainActivity.accessSetupViewPager(activity)
        val chatIndex = MainActivity.accessChatIndex(activity)
        MainActivity.accessSelectPage(activity, chatIndex)
        MainActivity.setRewardGranted(activity, false)
    }
}
