/*
 * Keeps local speaker and join-user tables up to date for a room and wraps several room network
 * calls. Each write launches its own IO coroutine and returns at once, so callers cannot tell when
 * the row change has landed; UI sees it through the speaker LiveData instead. Each network method
 * returns a fresh MutableLiveData that receives at most one ApiResponse, holding either data or an
 * error. Nothing is posted when the Result is an Error with a null error, or is neither Success
 * nor Error.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.dao.ContactDao
import app.data.dao.SyncDao
import app.network.room.JoinSpeaker
import app.model.room.request.ReportRoomRequest
import app.model.room.request.SendRoomMessageRequest
import app.network.api.ApiService
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class NewRoomRepository {
    /**
     * Only goes up, once per insertJoinSpeaker call; removal and clearing leave it unchanged.
     */
    var speakerCount = 0
    /**
     * Resolved from ServiceLocator on first access, so the database must be set up before any
     * method here runs.
     */
    val speakerDao: ContactDao by lazy { ServiceLocator.velvitixDb.contactDao }
    val joinUsersDao: SyncDao by lazy { ServiceLocator.velvitixDb.syncDao }

    // needs to observe data from Local Data base here
    val joinSpeakers: LiveData<List<JoinSpeaker>>
        get() = speakerDao.observeAllContacts()


    fun insertJoinSpeaker(joinSpeaker: JoinSpeaker, speakerUpdateListener: SpeakerUpdateListener) {
        CoroutineScope(Dispatchers.IO).launch {
            // Locked on the repository because several IO coroutines may run this at once, and +=
            // is a read-then-write.
            synchronized(this@NewRoomRepository) { speakerCount += 1 }
            // speakerSheetId mirrors userId before insert; a null userId is stored as an empty
            // string.
            joinSpeaker.speakerSheetId = joinSpeaker.userId ?: ""
            speakerDao.insertContact(joinSpeaker)
            val logMessage = "getRedisUsers1223__ ${joinSpeaker.speakerSheetId} :$speakerCount "
        }

    }

    fun removeSpeakerFromSpeakerList(joinSpeaker: JoinSpeaker) {
        CoroutineScope(Dispatchers.IO).launch {
            // A null userId becomes "", so the delete runs with an empty name rather than being
            // skipped.
            speakerDao.deleteByName(joinSpeaker.userId ?: "")
        }
    }


    /**
     * Clears both tables in one coroutine, speakers first, then join users.
     */
    fun delete() {
        CoroutineScope(Dispatchers.IO).launch {
            speakerDao.clear()
            joinUsersDao.clear()
        }
    }

    fun deleteJoinUsers() {
        CoroutineScope(Dispatchers.IO).launch {
            joinUsersDao.clear()
        }
    }

    fun deleteJoinUsersTable(userId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            joinUsersDao.deleteById(userId)
        }
    }

    /**
     * The caller suspends until the query finishes. Because the query runs in GlobalScope,
     * cancelling the caller does not cancel the query.
     */
    suspend fun getAllEmptyJoinSpeaker(): List<JoinSpeaker> {
        return GlobalScope.async {
            speakerDao.getActiveContacts()
        }.await()
    }

    /**
     * A null id is queried as "".
     */
    suspend fun getJoinSpeakerDetail(id: String?): JoinSpeaker? {
        return GlobalScope.async {
            speakerDao.getContactById(id.orEmpty())
        }.await()
    }

    fun updateSpeakerMuteStatus(userId: String, status: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            speakerDao.updateAvailable(userId, status)
        }

    }

    fun updateAdminStatus(userId: String, status: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            // The bulk update runs before the per-user one, so the given user's status is the last
            // write for that row.
            speakerDao.updateAllAdminStatus()
            speakerDao.updateAdminStatus(userId, status)
        }

    }

    fun openViduTokenApi(): MutableLiveData<ApiResponse> {
        val liveResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val roomData = ServiceLocator.sessionComponent.getRoomsData()
            // Single-entry map keyed sessionId with the current room's id, which is null when no
            // room data is held.
            val map = hashMapOf(Pair("sessionId", roomData?.roomId))
            when (val response = ApiService.getOpenViduToken(map as Map<String, String>)) {
                is Result.Success -> liveResponse.postValue(ApiResponse(response.data, null))
                is Result.Error -> if (response.error != null) liveResponse.postValue(ApiResponse(null, response.error))
                else -> {}
            }
        }
        return liveResponse
    }

    /**
     * Same one-shot LiveData pattern as openViduTokenApi, posting the chat send result.
     */
    fun roomsChatRequest(roomsChatRequest: SendRoomMessageRequest): MutableLiveData<ApiResponse> {
        val liveResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when (val response = ApiService.velvitixRoomsChat(roomsChatRequest)) {

                is Result.Success -> liveResponse.postValue(ApiResponse(response.data, null))
                is Result.Error -> if (response.error != null) liveResponse.postValue(ApiResponse(null, response.error))
                else -> {}
            }
        }
        return liveResponse
    }

    /**
     * Posts the report outcome once; an observer attached later still receives the latest posted
     * value.
     */
    fun reportRooms(reportRoomRequest: ReportRoomRequest): MutableLiveData<ApiResponse> {
        val liveResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when (val response = ApiService.reportRooms(reportRoomRequest)) {
                is Result.Success -> liveResponse.postValue(ApiResponse(response.data, null))
                is Result.Error -> if (response.error != null) liveResponse.postValue(ApiResponse(null, response.error))
                else -> {}
            }
        }
        return liveResponse
    }

    /**
     * requestMap is passed through unchanged; its keys are defined by the caller.
     */
    fun roomStatusApi(requestMap: Map<String, Any>): MutableLiveData<ApiResponse> {
        val liveResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when (val response = ApiService.roomStatus(requestMap)) {
                is Result.Success -> liveResponse.postValue(ApiResponse(response.data, null))
                is Result.Error -> if (response.error != null) liveResponse.postValue(ApiResponse(null, response.error))
                else -> {}
            }
        }
        return liveResponse
    }

    /**
     * Null values in mapData are passed through to giftCoinsApi as given.
     */
    fun giftCoins(mapData: Map<String, Any?>): MutableLiveData<ApiResponse> {
        val liveResponse = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when (val response = ApiService.giftCoinsApi(mapData)) {
                is Result.Success -> liveResponse.postValue(ApiResponse(response.data, null))
                is Result.Error -> if (response.error != null) liveResponse.postValue(ApiResponse(null, response.error))
                else -> {}
            }
        }
        return liveResponse
    }


    /**
     * Marker type with no members; callers pass an instance to insertJoinSpeaker.
     */
    interface SpeakerUpdateListener

}
