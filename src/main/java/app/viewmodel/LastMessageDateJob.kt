/*
 * Publishes the date of the match's latest stored message, or the current time when there is none.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData

class LastMessageDateJob(
    private val liveData: MutableLiveData<Long?>,
    private val viewModel: ChatFragViewModel,
    private val matchId: String
) {
    suspend operator fun invoke() {
        val latestMessage = viewModel.getChatRepository().getLatestMessageOfMatchFriend(matchId)
        val latestMessageDate = latestMessage?.date ?: System.currentTimeMillis()
        liveData.value = latestMessageDate
    }
}
