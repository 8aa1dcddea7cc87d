/*
 * Shows a paged list of rooms read from a local table, loading more from the network whenever that
 * list runs out. initPagedList must be called first, because until then pagedList is an empty
 * placeholder and the boundary callback is null. loadRooms clears both loading flags on any reply,
 * posts failed results to roomsResponse and posts error messages to errorMessage. Room creation,
 * joining and table clearing go to three repositories, each created lazily on first use.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.model.room.request.JoinRoomRequest
import app.network.room.RoomsData
import app.repository.RoomFeedRepository
import app.repository.RoomRepository
import app.repository.WatchAndChatRepository
import app.room.response.RoomsResponse
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RoomFeedViewModel : ViewModel() {
    private val roomRepoLazy = lazy { RoomFeedRepository() }
    private val roomAltRepoLazy = lazy { RoomRepository() }
    private val roomThirdRepoLazy = lazy { WatchAndChatRepository() }
    /**
     * This stays an empty placeholder until initPagedList replaces it, after which earlier
     * observers must observe again.
     */
    var pagedList: LiveData<PagedList<RoomsData>> = MutableLiveData()
    /**
     * This is null until initPagedList runs, so getBoundaryCallback returns null before then.
     */
    private var boundaryCallback: PagedList.BoundaryCallback<RoomsData>? = null

    fun createTalkRoom(mapData: Map<String, String>) = getRoomRepo().createTalkRoom(mapData)

    fun refreshRooms() = getRoomRepo().deleteAllRooms()

    fun clearRoomsCache() = getRoomRepo().deleteRoomTable()

    /**
     * Clears data held by two other repositories, not the room feed repository.
     */
    fun disposeFeeds() {
        getRoomAltRepo().delete()
        getRoomThirdRepo().deleteMessage()
    }

    /**
     * Each call returns a new LiveData whose value is posted once from the IO thread, true when
     * the stored room list is empty.
     */
    fun isRoomListEmpty(): MutableLiveData<Boolean> {
        val roomListEmpty = MutableLiveData<Boolean>()
        CoroutineScope(Dispatchers.IO).launch {
            roomListEmpty.postValue(getRoomRepo().getAllRoomsFromDb().isEmpty())
        }
        return roomListEmpty
    }

    fun getBoundaryCallback(): PagedList.BoundaryCallback<RoomsData>? = boundaryCallback

    val firstLoading = MutableLiveData<Boolean>()
    val nextLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val roomsResponse = MutableLiveData<RoomsResponse?>()

    fun initPagedList() {
        val factory = getRoomRepo().getDao().getPagedRewards()

        boundaryCallback = object : PagedList.BoundaryCallback<RoomsData>() {
            override fun onZeroItemsLoaded() {
                super.onZeroItemsLoaded()
                firstLoading.postValue(true)
                // An empty cursor asks the server for the first page.
                loadRooms("")
            }

            override fun onItemAtEndLoaded(itemAtEnd: RoomsData) {
                super.onItemAtEndLoaded(itemAtEnd)
                nextLoading.postValue(true)
                // The last room's talkRoom value is the cursor for the next page.
                loadRooms(itemAtEnd.talkRoom)
            }
        }

        // Pages of 5 rows, and a prefetch distance of 5 starts the next load once the list is
        // within 5 items of its end.
        val config = (PagedList.Config.Builder()).run {
            setEnablePlaceholders(true)
            setPageSize(5)
            setPrefetchDistance(5)
            build()
        }

        pagedList = LivePagedListBuilder(factory, config)
            .setBoundaryCallback(boundaryCallback)
            .build()
    }

    fun joinRoom(joinRoomRequest: JoinRoomRequest) =
        getRoomRepo().joinRoom(joinRoomRequest)

    fun loadRooms(lastItem: String) {
        val roomRepo = getRoomRepo()
        val user = ServiceLocator.sessionComponent.onboardingData
        // With no onboarding data in the session, an empty user id is sent.
        val userId = user?.userData?.id ?: ""
        roomRepo.getRoomList(userId, lastItem).observeForever { response ->
            if (response?.response != null) {
                firstLoading.postValue(false)
                nextLoading.postValue(false)
                val result = response.response as RoomsResponse
                // Only unsuccessful results are posted; a successful one changes nothing here
                // apart from the flags.
                if (!result.success) {
                    roomsResponse.postValue(result)
                    result.toString()
                }
            }
            // This is checked apart from the response, so a reply carrying both clears the flags
            // and posts both.
            if (response?.error != null) {
                firstLoading.postValue(false)
                nextLoading.postValue(false)
                val error = response.error
                // On error, the message is posted to errorMessage.
                errorMessage.postValue(error?.message)
            }
        }
    }

    private fun getRoomRepo() = roomRepoLazy.value

    private fun getRoomAltRepo() = roomAltRepoLazy.value

    private fun getRoomThirdRepo() = roomThirdRepoLazy.value
}
