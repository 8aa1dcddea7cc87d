/*
 * Pages videos from a local table through the repository's DAO and asks the network for more when
 * paging reaches the end or finds no rows. createVideoList must run before observing videos; it
 * joins the DAO factory, a boundary callback calling fetchVideosAfter, and the loading flags.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.repository.WatchRepository
import app.video.dto.VideoRoomData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WatchViewModel : ViewModel() {
    /**
     * Replaced, not updated, by createVideoList, so observers attached earlier never receive the
     * paged list.
     */
    var videos: LiveData<PagedList<VideoRoomData>> = MutableLiveData()
        private set

    private val watchRepository: WatchRepository by lazy { WatchRepository() }

    /**
     * loading covers the fetch for an empty table and loadingMore covers fetches past the last
     * item; a response clears both.
     */
    val loading : MutableLiveData<Boolean> = MutableLiveData()
    val loadingMore : MutableLiveData<Boolean> = MutableLiveData()


    var boundaryCallback : PagedList.BoundaryCallback<VideoRoomData>? = null
        private set


    fun startSync(){
        watchRepository.deleteAllVideoRoom()
    }

    fun stopSync(){
        watchRepository.deleteVideoRoomTable()
    }

    fun isVideoListEmpty() : MutableLiveData<Boolean>{
        val result = MutableLiveData<Boolean>()
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            val list = watchRepository.getAllVideoRoomFromDb()
            // Posted from the IO thread, so the returned LiveData stays empty until the query
            // finishes.
            result.postValue(list.isEmpty())
        }
        return result
    }

    fun createVideoList() {
        val factory = createDataSourceFactory()

        // fetches more videos from the network once the local list is exhausted
        boundaryCallback =
            object : PagedList.BoundaryCallback<VideoRoomData>() {
                override fun onItemAtEndLoaded(itemAtEnd: VideoRoomData) {
                    super.onItemAtEndLoaded(itemAtEnd)
                    loadingMore.postValue(true)
                    // The last item's videoRoom value is the cursor, so the next network page
                    // follows it.
                    fetchVideosAfter(itemAtEnd.videoRoom).observeForever {
                        loading.postValue(false)
                        loadingMore.postValue(false)
                    }
                }

                override fun onZeroItemsLoaded() {
                    super.onZeroItemsLoaded()
                    loading.postValue(true)
                    // An empty cursor asks for the first page.
                    fetchVideosAfter("").observeForever {
                        loading.postValue(false)
                        loadingMore.postValue(false)
                    }
                }
            }
        // Each database load reads five rows, and placeholders let the list report its full size
        // before rows load.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPageSize(5)
            .setInitialLoadSizeHint(5)
            .build()


        boundaryCallback?.let {

            videos = LivePagedListBuilder(factory, config).setBoundaryCallback(it).build()
        }
    }

    private fun createDataSourceFactory():androidx.paging.DataSource.Factory<Int, VideoRoomData> {

        val dao = watchRepository.videoRoomDao

       val dataSourceFactory : androidx.paging.DataSource.Factory<Int, VideoRoomData> = dao.getPagedNotifications()

        return dataSourceFactory
    }


    fun fetchVideosAfter(lastItem: String): MutableLiveData<ApiResponse> {
        var onBoardingResponse = ServiceLocator.sessionComponent.onboardingData
        // With no onboarding data or user, an empty id is sent rather than skipping the request.
        val userId = onBoardingResponse?.userData?.id ?: ""
            return watchRepository.getVideoRoomListRepository(userId, lastItem)
    }
}
