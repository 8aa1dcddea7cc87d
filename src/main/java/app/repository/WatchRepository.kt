/*
 * Fetches pages of video rooms from the network and stores a pruned copy of each page through a
 * lazily resolved DAO. getVideoRoomListRepository runs the request on Dispatchers.IO. It passes a
 * successful, non-empty page to pruneRooms, which rewrites each room's user list and queues
 * inserts on a single-use executor. It then posts the whole response to the returned LiveData.
 * Clearing and reading the table use the same DAO.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.network.api.ApiService
import app.video.dto.VideoRoomData
import app.video.dto.VideoRoomResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class WatchRepository {

    val videoRoomDao by lazy {
        ServiceLocator.velvitixDb.notificationDao
    }

    // Drops the own user from each room and stores only rooms that still have other users
    private fun pruneRooms(allRooms: List<VideoRoomData>) {
        val onboardingResponse = ServiceLocator.sessionComponent.onboardingData
        val ownUserId = onboardingResponse?.userData?.id.orEmpty()

        val filteredRooms = allRooms
            .mapNotNull { room ->
                val otherUsers = room.connectedUsers
                    .filter { user -> user.userId != ownUserId }
                // For example, a room with users [own, B] keeps [B] and is stored. A room with
                // only [own] is dropped and its user list is left unchanged.
                if (otherUsers.isNotEmpty()) {
                    // This mutates the room object held in the response, so the posted
                    // VideoRoomResponse also shows the pruned list.
                    room.connectedUsers = otherUsers
                    room
                } else {
                    null
                }
            }

        // Inserts run on one executor created for this call, so writes may finish after the
        // response is posted.
        val executor = Executors.newSingleThreadExecutor()
        filteredRooms.forEach { room ->
            executor.execute {
                videoRoomDao.insertNotification(room)
            }
        }
        // shutdown lets the queued inserts finish but does not wait for them.
        executor.shutdown()
    }

    fun deleteAllVideoRoom() {
        CoroutineScope(Dispatchers.IO).launch {
            videoRoomDao.clear()
        }
    }

    fun deleteVideoRoomTable() {
        CoroutineScope(Dispatchers.IO).launch {

        }
    }

    suspend fun getAllVideoRoomFromDb(): List<VideoRoomData> {
        // GlobalScope.async with no dispatcher runs the DAO read on Dispatchers.Default, and await
        // suspends the caller until the list arrives.
        return GlobalScope.async {
            return@async videoRoomDao.getAllNotifications()

        }.await()

    }


    fun getVideoRoomListRepository(userId: String, lastItem: String): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {

            val result = ApiService.getVideoRoomList(userId, lastItem)
            when (result) {
                is Result.Success -> {
                    val videoRoomResponse: VideoRoomResponse = result.data
                    // The response is posted even when success is false. Rooms left out of storage
                    // still appear in the posted data.
                    if (videoRoomResponse.success) {
                        if (videoRoomResponse.data != null && videoRoomResponse.data.isNotEmpty()) {
                            pruneRooms(videoRoomResponse.data)
                            videoRoomResponse.data.toString()
                        }
                    }
                    liveData.postValue(ApiResponse(videoRoomResponse, null))

                }
                else -> {}
            }


            // An Error with a null error, or any other result kind, leaves the LiveData without a
            // value.
            when (result) {
                is Result.Error -> {
                    if (result.error != null) {
                        liveData.postValue(ApiResponse(null, result.error))
                    }
                }
                else -> {}
            }

        }
        return liveData
    }

}
