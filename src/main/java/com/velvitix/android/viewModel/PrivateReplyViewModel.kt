/*
 * Shows inbox messages as a paged list read from the repository's local source and filled from the
 * API by a boundary callback. An empty list triggers a first-page request, and reaching the last
 * item requests the page after that item's utime. Loading flags are posted true before each
 * request and false on its first result. The other methods build request bodies from session data
 * or pass calls straight to the repository for sending, replying, deleting and blocking.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.velvitix.android.DataModels.Generic.Authentication
import com.velvitix.android.DataModels.GetGameFriends.Response.Friend
import com.velvitix.android.DataModels.UserDm.Request.Body
import com.velvitix.android.DataModels.UserDm.Request.SendUserDmRequest
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Request.GetMessageBody
import com.velvitix.android.data.remote.Inbox.GetInboxMessages.Response.MyMessage
import com.velvitix.android.repository.PrivateReplyRepository

class PrivateReplyViewModel : ViewModel() {

    private val privateReplyRepository: PrivateReplyRepository by lazy { PrivateReplyRepository() }


    //get messages using paging
    val showLoading: MutableLiveData<Boolean> = MutableLiveData()
    val showNextPageLoading: MutableLiveData<Boolean> = MutableLiveData()
    val allMessagesPaged: LiveData<PagedList<MyMessage>>

    init {
        val itemCallback: PagedList.BoundaryCallback<MyMessage> = object : PagedList.BoundaryCallback<MyMessage>() {
            override fun onZeroItemsLoaded() {
                super.onZeroItemsLoaded()
                showLoading.postValue(true)
                // A null utime asks the API for the newest page; showLoading drops on the first
                // value the returned LiveData emits.
                getAllMessagesFromApi(null).observeForever {
                    showLoading.postValue(false)
                }
            }

            override fun onItemAtEndLoaded(itemAtEnd: MyMessage) {
                super.onItemAtEndLoaded(itemAtEnd)
                showNextPageLoading.postValue(true)
                // The last loaded item's utime is the paging cursor, so the next request continues
                // from that message.
                getAllMessagesFromApi(itemAtEnd.messageObject.utime).observeForever {
                    showNextPageLoading.postValue(false)
                }
            }
        }
        // Pages hold 10 items, and the boundary callback only runs as the local source hits empty
        // or its end.
        allMessagesPaged = LivePagedListBuilder(privateReplyRepository.getAllMessagesPaged(),  10).setBoundaryCallback(itemCallback).build()
        // Both flags start false, so observers see no spinner until a boundary event fires.
        showLoading.postValue(false)
        showNextPageLoading.postValue(false)
    }

    fun deleteAllAnonMessage(){
        privateReplyRepository.dropAnonMessageTable()
    }

    // send user dm
    fun sendUserDm(friend: Friend, message: String): MutableLiveData<ApiResponse> {
        // A missing playerId is sent as an empty string.
        val body = Body(true, true, sessionManager.userData?.userDetails?.playerId ?: "", "android", message, friend.id)

        // Missing authentication is sent as Authentication with two empty strings.
        val request = SendUserDmRequest(sessionManager.userData?.authentication ?: Authentication("", ""), body)
        return privateReplyRepository.sendUserDm(request)
    }

    //get inbox messages from api
    fun getAllMessagesFromApi(utime : String?) :MutableLiveData<ApiResponse>{
        val body = com.velvitix.android.data.remote.Inbox.GetInboxMessages.Request.Body(sessionManager.userData?.userDetails?.playerId ?: "", utime, "app")
        // Here missing authentication falls back to Authentication("android", "") rather than two
        // empty strings.
        val getNotificationsRequest = GetMessageBody(sessionManager.userData?.authentication ?: Authentication("android", ""), body)
        return privateReplyRepository.getUserMessages(getNotificationsRequest)
    }

    //delete all messages from table except top 11
    fun deleteAllMessagesExceptTop11(isRefresh: Boolean){
        // Local rows are trimmed before the refetch, and the spinner shows only when isRefresh is
        // true.
        privateReplyRepository.deleteAllMessagesExceptTop11()
        if (isRefresh) showLoading.postValue(true)
        getAllMessagesFromApi(null).observeForever {
            if (isRefresh) showLoading.postValue(false)
        }
    }

    //delete chat thread
    fun deleteChatThread(myMessage: MyMessage): MutableLiveData<ApiResponse>{
        return privateReplyRepository.deleteChatThread(myMessage)
    }

    fun sendPrivateReply(myMessage: MyMessage, message: String, isReport: Boolean): MutableLiveData<ApiResponse>{
        return privateReplyRepository.sendPrivateReply(myMessage, message, isReport)
    }

    fun blockChatUser(myMessage: MyMessage): MutableLiveData<ApiResponse>{
        return privateReplyRepository.blockUserProfile(myMessage)
    }
}
