/*
 * Checks whether the match has unread messages since the friend-request date and publishes true or
 * false to the LiveData.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.utils_new.ServiceLocator

class CountMatchesJob(
    private val liveData: MutableLiveData<Boolean>,
    private val viewModel: ChatFragViewModel,
    private val matchId: String,
    private val dateOfFriendRequest: Long
) {
    suspend operator fun invoke() {
        // With no player id the LiveData keeps its old value, and setting value requires the main
        // thread.
        ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.also {
            if (viewModel.getChatRepository().getMessageDao().countUnread(

                    matchId,
                    "%$it%",
                    dateOfFriendRequest
                ) > 0
            ) {
                liveData.value = true
            } else {
                liveData.value = false
            }
        }
    }
}
