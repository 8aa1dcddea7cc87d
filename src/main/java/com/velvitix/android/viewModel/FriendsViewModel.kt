/*
 * Offers the stored friends as a paged LiveData list of 10 rows per page that follows the
 * filterTextAll text, and forwards friend and Facebook-account actions to a lazily created
 * FriendsRepository. Only the unfiltered list fetches from the server when it finds no stored
 * rows, with showLoading set while that request runs.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.velvitix.android.DataModels.GetGameFriends.Response.Friend
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.repository.FriendsRepository

class FriendsViewModel : ViewModel() {
    val friendsRepository by lazy {
        FriendsRepository()
    }

    val showLoading = MutableLiveData<Boolean>()
    val filterTextAll = MutableLiveData<String>()

    private val friendsLiveData: LiveData<PagedList<Friend>>

    val allFriendsPaged: LiveData<PagedList<Friend>>
        get() = friendsLiveData


    init {
        val boundaryCallback = object : PagedList.BoundaryCallback<Friend>() {

            override fun onZeroItemsLoaded() {
                showLoading.postValue(true)
                fetchFriendsFromServer().observeForever(object: Observer<ApiResponse>{
                    override fun onChanged(response: ApiResponse?) {
                        showLoading.postValue(false)
                    }
                })
            }
        }

        // Each new filter value builds a fresh paged list, and nothing is emitted until
        // filterTextAll is first set. Null or empty text lists all friends, and any other text
        // becomes a substring pattern, e.g. ann becomes %ann%.
        friendsLiveData = Transformations.switchMap(filterTextAll){ filterText ->
            if(filterText.isNullOrEmpty()){
                LivePagedListBuilder(friendsRepository.allFriendsPaged, 10)
                    .setBoundaryCallback(boundaryCallback)
                    .build()
            }else{
                // This branch has no boundary callback, so an empty filtered result never triggers
                // a server fetch.
                LivePagedListBuilder(friendsRepository.getAllFriendsWithName("%$filterText%"), 10).build()
            }

        }

    }

    fun fetchFriendsFromServer(): MutableLiveData<ApiResponse>{
        return friendsRepository.fetchFriends()
    }

    fun linkFacebookAccount(id:String,email: String?): MutableLiveData<ApiResponse>{
        return friendsRepository.linkFaceBookAccount(id,email)
    }

    fun addFaceBookFriends(friendsList: List<Friend>){
       friendsRepository.addFaceBookFriends(friendsList)
    }


    fun  updateFriend(friend: Friend){
        friendsRepository.updateFriend(friend)
    }
}
