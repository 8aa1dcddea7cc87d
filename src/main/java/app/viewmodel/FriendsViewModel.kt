/*
 * Exposes a paged friends list that follows a search query: each new searchQuery value swaps the
 * paged source between the full stored list and a filtered one. When the full list loads empty, a
 * boundary callback asks the network for friends and sets loading around that request. The
 * remaining methods forward writes and account linking to the repository.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.friends.model.Friend
import app.repository.FriendsRepository
import com.velvitix.android.network.ApiResponse

class FriendsViewModel : ViewModel() {
    val repository by lazy {
        FriendsRepository()
    }
    val searchQuery = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val friendsList: LiveData<PagedList<Friend>>

    init {
        // Attached only to the unfiltered list, so an empty search result never starts a network
        // fetch.
        val boundary = object : PagedList.BoundaryCallback<Friend>() {
            override fun onZeroItemsLoaded() {
                loading.value = true
                // The observer ignores the response's contents, so loading goes false on any
                // emitted response, success or error.
                fetchFriends().observeForever(object : Observer<ApiResponse> {
                    override fun onChanged(t: ApiResponse?) {
                        loading.value = false
                    }
                })
            }
        }
        // switchMap runs only when searchQuery emits, so friendsList shows nothing until
        // searchQuery is set, even to an empty string.
        friendsList = Transformations.switchMap(
            searchQuery
        ) {
            // A null or empty query selects the full list; both branches page 10 items at a time.
            if (it.isNullOrEmpty()) {
                LivePagedListBuilder(repository.friendsDataSource(), 10)
                    .setBoundaryCallback(boundary)
                    .build()
            } else {
                // wrap the query for a LIKE match
                LivePagedListBuilder(repository.searchFriendsDataSource("%$it%"), 10)
                    .build()
            }
        }
    }

    fun fetchFriends(): MutableLiveData<ApiResponse> {
        return repository.fetchFacebookFriends()
    }

    fun linkFacebookAccount(id: String, value: String?): MutableLiveData<ApiResponse> {
        return repository.linkFacebookAccount(id, value)
    }

    fun setFriends(friendsList: List<Friend>) {
        repository.addFaceBookFriends(friendsList)
    }

    fun updateFriend(friend: Friend) {
        repository.updateFriend(friend)
    }
}
