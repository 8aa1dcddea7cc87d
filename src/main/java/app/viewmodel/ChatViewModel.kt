package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.auth.Authentication
import app.chat.messagebody.GetMessageBody
import app.chat.messagebody.MessageBody
import app.chat.messages.MyMessage
import app.dm.request.SendUserDmBody
import app.dm.request.SendUserDmRequest
import app.friends.model.Friend
import app.repository.PrivateReplyRepository
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator

/**
 * The anonymous-message inbox (MyMessageActivity) and the replies and messages sent from
 * PrivateReplyActivity. The inbox is paged from the local table, 10 at a time; the server is asked
 * for the newest page when the table is empty and for the next older page when the list reaches
 * its last item.
 */
class ChatViewModel : ViewModel() {

    private val repository: PrivateReplyRepository by lazy { PrivateReplyRepository() }

    private val refreshState = MutableLiveData<Boolean>()
    private val loadingMoreState = MutableLiveData<Boolean>()

    @get:JvmName("messagesLazy")
    private val messages: LiveData<PagedList<MyMessage>> by lazy {
        val boundaryCallback = object : PagedList.BoundaryCallback<MyMessage>() {
            override fun onZeroItemsLoaded() {
                refreshState.postValue(true)
                fetchMessages(null).observeForever { refreshState.postValue(false) }
            }

            override fun onItemAtEndLoaded(itemAtEnd: MyMessage) {
                // The last message's utime is the cursor for the next, older page.
                loadingMoreState.postValue(true)
                fetchMessages(itemAtEnd.messageObject.utime).observeForever { loadingMoreState.postValue(false) }
            }
        }
        LivePagedListBuilder(repository.getMessageSource(), 10).setBoundaryCallback(boundaryCallback).build()
    }

    init {
        // Both states start false, so no spinner shows until a load starts.
        refreshState.postValue(false)
        loadingMoreState.postValue(false)
    }

    fun getMessages(): LiveData<PagedList<MyMessage>> = messages

    fun getRefreshState(): LiveData<Boolean> = refreshState

    fun getLoadingMoreState(): LiveData<Boolean> = loadingMoreState

    /**
     * Trims the stored inbox and asks the server for the newest page again. Only a refresh the
     * user asked for shows the refresh spinner.
     */
    fun refreshMessages(isRefresh: Boolean) {
        repository.deleteAllMessagesExceptTop11()
        if (isRefresh) refreshState.postValue(true)
        fetchMessages(null).observeForever {
            if (isRefresh) refreshState.postValue(false)
        }
    }

    /** Pull to refresh. */
    fun invalidateMessages() = refreshMessages(true)

    fun deleteMessage(myMessage: MyMessage): MutableLiveData<ApiResponse> =
        repository.deleteChatThread(myMessage)

    /** A private reply to an inbox message; with isReport the text is a report and the chat is dropped once it is accepted. */
    fun sendPrivateReply(myMessage: MyMessage, message: String, isReport: Boolean): MutableLiveData<ApiResponse> =
        repository.sendPrivateReply(myMessage, message, isReport)

    /** Blocks the sender of a reported message. */
    fun blockUserProfile(myMessage: MyMessage): MutableLiveData<ApiResponse> =
        repository.blockUserProfile(myMessage)

    /** An anonymous message to a friend. A missing player id or authentication is sent empty. */
    fun sendFriendMessage(friend: Friend, message: String): MutableLiveData<ApiResponse> {
        val userData = ServiceLocator.sessionComponent.userData
        val body = SendUserDmBody(true, true, userData?.userDetails?.playerId ?: "", "android", message, friend.id)
        return repository.sendUserDm(SendUserDmRequest(userData?.authentication ?: Authentication("", ""), body))
    }

    private fun fetchMessages(utime: String?): MutableLiveData<ApiResponse> {
        val userData = ServiceLocator.sessionComponent.userData
        val body = MessageBody(userData?.userDetails?.playerId ?: "", utime, "app")
        return repository.getUserMessages(GetMessageBody(userData?.authentication ?: Authentication("android", ""), body))
    }
}
