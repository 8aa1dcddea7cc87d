/*
 * Handles talk-room network calls and a local cache of room entries held in a RewardDao taken from
 * ServiceLocator. Each network method returns a new MutableLiveData at once. It then fills that
 * LiveData later from a Default-dispatcher coroutine by calling postValue. getRoomList also writes
 * a successful, non-empty room list into the DAO through insertRooms, and getAllRoomsFromDb reads
 * that cache back.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.data.dao.RewardDao
import app.model.room.request.JoinRoomRequest
import app.network.api.ApiService
import app.network.room.RoomsData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RoomFeedRepository {

    /**
     * The database is resolved from ServiceLocator only on first access through getDao, so
     * creating the repository does not touch it.
     */
    private val daoLazy:RewardDao by lazy{ ServiceLocator.velvitixDb.rewardDao }

    fun insertRooms(roomList: List<RoomsData>){
        roomList.forEach {
            // Each room gets its own single-thread executor, so the inserts run in parallel with
            // no ordering between them. shutdown lets the queued insert finish but accepts no
            // further tasks.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute{
                getDao().insertReward(reward = it)
            }
            executor.shutdown()
        }
    }

    fun createTalkRoom(mapData: Map<String,String>): MutableLiveData<ApiResponse> {
        val apiResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Default).launch {
            val res = ApiService.createTalkRoom(mapData)
            if (res is Result.Error){
                if (res.error!=null){
                    apiResponse.postValue(ApiResponse(error = res.error))
                }
            }
            if (res is Result.StatusCode){
                if (res.code!=null){
                    // Any non-null code is reported as 430, whatever the server actually returned.
                    apiResponse.postValue(ApiResponse(statusCode = 430))
                }
            }
            if (res is Result.Success){
                val response = res.data
                apiResponse.postValue(ApiResponse(response = response))
            }
        }
        return apiResponse
    }

    fun deleteAllRooms() {
        CoroutineScope(Dispatchers.Default).launch {
            getDao().clear()
        }
    }
    fun deleteRoomTable() {
        CoroutineScope(Dispatchers.Default).launch {
        }
    }

    suspend fun getAllRoomsFromDb(): List<RoomsData> {
        // The caller suspends until the DAO read finishes on GlobalScope's default dispatcher, so
        // it must itself be called from a coroutine.
        return GlobalScope.async {
            getDao().getAllRewards()
        }.await()
    }


    fun getRoomList(
        userId: String,
        lastItem: String
    ): MutableLiveData<ApiResponse> {
        val roomsListApiResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Default).launch {

            val res = ApiService.getRoomList(userId,lastItem)
            if(res is Result.Success){
                val response = res.data
                // isNullOrEmpty already rejects null, so this reduces to success plus a non-empty
                // list.
                if(response.success && response.data!=null && !response.data.isNullOrEmpty()){
                    insertRooms(response.data!!)
                    response.data.toString()
                }

                // This is posted even when success is false, so observers must check it
                // themselves. The inserts above run on their own threads and may not have finished
                // when observers react.
                roomsListApiResponse.postValue(ApiResponse(response = response))

            }
            // Same handling as in createTalkRoom, so a non-null code is posted as 430.
            if(res is Result.StatusCode){
                if(res.code!=null){
                    roomsListApiResponse.postValue(ApiResponse(statusCode = 430))
                }
            }
            if(res is Result.Error){
                if(res.error!=null){
                    roomsListApiResponse.postValue(ApiResponse(error = res.error))
                }
            }
        }
        return roomsListApiResponse
    }

    fun joinRoom(joinRoomRequest: JoinRoomRequest): MutableLiveData<ApiResponse> {
        val roomsListApiResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Default).launch {
            val res = ApiService.joinRoom(joinRoomRequest)

            if(res is Result.Error){
                if(res.error!=null){
                    roomsListApiResponse.postValue(ApiResponse(error = res.error))
                }
            }
            if(res is Result.StatusCode){
                if(res.code!=null){
                    roomsListApiResponse.postValue(ApiResponse(statusCode = 430))
                }
            }
            // There is no fallback branch: a null error or a null code leaves this LiveData
            // without a value.
            if(res is Result.Success){
                val response = res.data
                roomsListApiResponse.postValue(ApiResponse(response = response))
            }
        }
        return roomsListApiResponse
    }

    /**
     * This is the only path to the DAO, and every database method here goes through it.
     */
    fun getDao(): RewardDao{
        return daoLazy
    }

}
