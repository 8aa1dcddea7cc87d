/*
 * Keeps the local table of room speaker slots and the table of joined users in step with room
 * events, and wraps several room network calls. Every public method except the suspend getters and
 * the LiveData getter starts its own coroutine on the main dispatcher and returns before the work
 * runs. Callers cannot wait on those methods, so one call never finishes before the next starts.
 * The network wrappers hand back an empty MutableLiveData that is filled later from a Result. The
 * slot-change methods find an existing row by user id, then pick a sheet id for the row they
 * write. They choose the co-speaker sheet "4", the first empty slot, or the first stored row.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.room.request.ReportRoomRequest
import app.model.room.request.SendRoomMessageRequest
import app.network.api.ApiService
import app.network.room.JoinSpeaker
import app.network.room.JoinUser
import app.room.model.CoSpeakerResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RoomRepository {
    /**
     * Resolved from ServiceLocator on first access, so the database is not touched while the
     * repository is constructed.
     */
    val speakerDao by lazy { ServiceLocator.velvitixDb.contactDao }
    val joinUserDao by lazy { ServiceLocator.velvitixDb.syncDao }

    /**
     * Runs only when the speaker has a userId and a stored row exists for it. The stored row's
     * speakerSheetId is copied onto the passed object before userId is cleared, so the written row
     * keeps the original slot.
     */
    fun updateSpeakerAsEmpty(joinSpeaker: JoinSpeaker) {
        CoroutineScope(Dispatchers.Main).launch {
            joinSpeaker.userId?.let {
                getJoinSpeakerDetail(it)?.let { join ->
                    joinSpeaker.apply {
                        speakerSheetId = join.speakerSheetId
                        userId = null
                        isEmpty = true
                        attachmentType = 1
                    }
                    speakerDao.deleteContact(joinSpeaker)
                }
            }
        }
    }

    fun updateSpeakerMuteStatus(userId: String, isMute: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            speakerDao.updateAvailable(userId, isMute)
        }
    }

    fun updateSpeakerSpeakingStatus(userId: String, speakingStatus: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            speakerDao.updateContactStatus(userId, speakingStatus)
        }
    }

    fun delete() {
        CoroutineScope(Dispatchers.Main).launch {
            speakerDao.clear()
            joinUserDao.clear()
        }
    }

    fun deleteJoinUsers() {
        CoroutineScope(Dispatchers.Main).launch {
            joinUserDao.clear()
        }
    }

    fun deleteJoinUsersTable(userId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            joinUserDao.deleteById(userId)
        }
    }

    /**
     * Suspends the caller until the DAO query has run in GlobalScope's default dispatcher, then
     * returns its list.
     */
    suspend fun getAllEmptyJoinSpeaker(): List<JoinSpeaker> {
        return GlobalScope.async {
            speakerDao.getActiveContacts()
        }.await()
    }

    /**
     * Not wrapped in a coroutine, so observers get the DAO's LiveData directly.
     */
    fun getJoinSpeakersLiveData(): LiveData<List<JoinSpeaker>> = speakerDao.observeAllContacts()

    suspend fun getJoinCoSpeakerDetail(name: String): JoinSpeaker? {
        return GlobalScope.async {
            speakerDao.getContactByName(name)
        }.await()
    }

    suspend fun getJoinSpeakerDetail(userId: String): JoinSpeaker? {
        return GlobalScope.async {
            speakerDao.getContactById(userId)
        }.await()
    }

    /**
     * The returned LiveData starts with no value and is set on the main thread when the call
     * completes. An Error whose error field is null sets nothing, so observers then never receive
     * a value.
     */
    fun giftCoins(mapData: Map<String, Any?>): MutableLiveData<ApiResponse> {
        val responseLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Main).launch {
            val result = ApiService.giftCoinsApi(mapData)
            if (result is Result.Error && result.error != null) {
                responseLiveData.value = ApiResponse(null, result.error)
            }
            if (result is Result.Success) {
                responseLiveData.value = ApiResponse(result.data, null)
            }
        }
        return responseLiveData
    }

    fun insertJoinSpeaker(joinSpeaker: JoinSpeaker) {
        CoroutineScope(Dispatchers.Main).launch {
            speakerDao.insertContact(joinSpeaker)
        }
    }

    fun insertJoinUsers(joinUser: JoinUser) {
        CoroutineScope(Dispatchers.Main).launch {
            joinUserDao.insertSync(joinUser)
        }
    }

    /**
     * The speaker removal runs in its own coroutine and is not awaited, so insertSync is not
     * ordered after it.
     */
    fun insertJoinUsers(joinUser: JoinUser, joinSpeaker: JoinSpeaker) {
        CoroutineScope(Dispatchers.Main).launch {
            removeSpeakerFromSpeakerList(joinSpeaker)
            joinUserDao.insertSync(joinUser)
        }
    }

    fun openViduTokenApi(): MutableLiveData<ApiResponse> {
        val responseLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Main).launch {
            val roomData = ServiceLocator.sessionComponent.getRoomsData()
            val map = mapOf<String, Any?>("sessionId" to roomData?.roomId)
            // The map is cast to Map<String, String> while roomId may still be null when no room
            // data is stored.
            val result = ApiService.getOpenViduToken(map as Map<String, String>)
            if (result is Result.Error && result.error != null) {
                responseLiveData.value = ApiResponse(null, result.error)
            }
            if (result is Result.Success) {
                responseLiveData.value = ApiResponse(result.data, null)
            }
        }
        return responseLiveData
    }

    /**
     * Checks Success before Error, unlike giftCoins. Only one of the two branches can match a
     * given result, so the order does not change the outcome.
     */
    fun velvitixRoomsChatRequest(roomsChatRequest: SendRoomMessageRequest): MutableLiveData<ApiResponse> {
        val responseLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Main).launch {
            val result = ApiService.velvitixRoomsChat(roomsChatRequest)
            if (result is Result.Success) {
                responseLiveData.value = ApiResponse(result.data, null)
            }
            if (result is Result.Error && result.error != null) {
                responseLiveData.value = ApiResponse(null, result.error)
            }
        }
        return responseLiveData
    }

    /**
     * A null userId is looked up as "". Nothing happens when no row matches. Otherwise the stored
     * row's sheet decides the branch. For example, a stored sheet "4" resets the co-speaker slot,
     * while sheet "1" goes through updateSpeakerAsEmpty, which repeats the lookup.
     */
    fun removeSpeakerFromSpeakerList(joinSpeaker: JoinSpeaker) {
        CoroutineScope(Dispatchers.Main).launch {
            getJoinSpeakerDetail(joinSpeaker.userId ?: "")?.let {
                // Sheet "4" is the co-speaker slot
                if (it.speakerSheetId == "4") {
                    updateCoSpeakerAsEmpty()
                } else {
                    updateSpeakerAsEmpty(joinSpeaker)
                }
            }
        }
    }

    fun reportRooms(reportRoomRequest: ReportRoomRequest): MutableLiveData<ApiResponse> {
        val responseLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Main).launch {
            val result = ApiService.reportRooms(reportRoomRequest)
            if (result is Result.Success) {
                responseLiveData.value = ApiResponse(result.data, null)
            }
            if (result is Result.Error && result.error != null) {
                responseLiveData.value = ApiResponse(null, result.error)
            }
        }
        return responseLiveData
    }

    fun updateAdminStatus(userId: String, isAdmin: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            // The bulk call runs first so that the per-user status set on the next line is the
            // last write for that user.
            speakerDao.updateAllAdminStatus()
            speakerDao.updateAdminStatus(userId, isAdmin)
        }
    }

    fun updateAllSpeakerAsEmpty() {
        CoroutineScope(Dispatchers.Main).launch {
            // Rows without a userId, or whose id no longer finds a stored row, are skipped. Each
            // remaining row takes the sheet id of the row found again by its id.
            speakerDao.getAllContacts().filterNotNull().forEach { item ->
                item.userId?.let {
                    getJoinSpeakerDetail(it)?.let { join ->
                        item.apply {
                            speakerSheetId = join.speakerSheetId
                            userId = null
                            isEmpty = true
                            attachmentType = 1
                        }
                        speakerDao.deleteContact(item)
                    }
                }
            }
        }
    }

    /**
     * The joined-user removal is launched separately and not awaited. Nothing is written if the
     * user already has a speaker row, because the empty let block yields Unit and the elvis branch
     * is skipped. For example, if sheet "3" is the first empty row, the user gets "3". With no
     * empty row, the user gets "2".
     */
    fun updateBecomeSpeaker(joinSpeaker: JoinSpeaker) {
        CoroutineScope(Dispatchers.Main).launch {
            deleteJoinUsersTable(joinSpeaker.userId ?: "")
            val allSpeakers = speakerDao.getAllContacts().filterNotNull()
            // Take the sheet of the first empty slot, else fall back to sheet "2"
            val emptySpeaker = allSpeakers.find { it.isEmpty }
            joinSpeaker.userId?.let { userId ->
                getJoinSpeakerDetail(userId)?.let {

                } ?: speakerDao.deleteContact(
                    joinSpeaker.apply {
                        speakerSheetId = emptySpeaker?.speakerSheetId ?: "2"

                    })
            }
        }
    }

    /**
     * Writes the speaker into sheet "4" only when no row exists yet for that userId. A null userId
     * skips the write but still launches the joined-user removal with "".
     */
    fun updateCoSpeaker(joinSpeaker: JoinSpeaker) {
        CoroutineScope(Dispatchers.Main).launch {
            deleteJoinUsersTable(joinSpeaker.userId ?: "")
            joinSpeaker.userId?.let { userId ->
                getJoinSpeakerDetail(userId)?.let {

                } ?: speakerDao.deleteContact(
                    joinSpeaker.apply {
                        speakerSheetId = "4"
                    }
                )
            }
        }
    }

    /**
     * Returns early on a null userId without calling the listener. Otherwise the listener fires
     * after the write, or after the skipped write if a row already exists.
     */
    fun updateCoSpeaker(
        joinSpeaker: JoinSpeaker, coSpeakerUpdateListener: CoSpeakerUpdateListener
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            deleteJoinUsersTable(joinSpeaker.userId ?: "")
            val userId = joinSpeaker.userId ?: return@launch
            getJoinSpeakerDetail(userId)?.let {

            } ?: speakerDao.deleteContact(
                joinSpeaker.apply {
                    speakerSheetId = "4"
                }
            )
            coSpeakerUpdateListener.onCoSpeakerUpdated()
        }
    }


    /**
     * Writes a fresh placeholder for sheet "4" with no user, empty and unmuted, stamped with the
     * current time. It needs no lookup, unlike updateSpeakerAsEmpty.
     */
    fun updateCoSpeakerAsEmpty() {
        CoroutineScope(Dispatchers.Main).launch {
            speakerDao.deleteContact(
                JoinSpeaker(
                    speakerSheetId = "4",
                    isEmpty = true,
                    isAdmin = false,
                    isSpeaker = false,
                    userId = null,
                    date = System.currentTimeMillis(),
                    name = "Co-speaker",
                    isMute = false,
                    soundLevel = 0,
                    attachmentType = 1
                )
            )
        }
    }

    /**
     * Takes the sheet id of the DAO's first row. When the table has no first row, nothing is
     * written at all.
     */
    fun updateSpeaker(joinSpeaker: JoinSpeaker) {
        CoroutineScope(Dispatchers.Main).launch {
            deleteJoinUsersTable(joinSpeaker.userId ?: "")
            speakerDao.getFirstContact()?.let {
                joinSpeaker.userId?.let { userId ->
                    getJoinSpeakerDetail(userId)?.let {

                    } ?: speakerDao.deleteContact(
                        joinSpeaker.apply {
                            speakerSheetId = it.speakerSheetId
                        }
                    )
                }
            }

        }
    }

    /**
     * With no first row, it falls back to the co-speaker path, which launches the joined-user
     * removal a second time. Otherwise a new object is built with the first row's sheet and the
     * mute flag taken from the response, leaving the passed JoinSpeaker unchanged. For example, a
     * response with mute=true stores the row muted even if joinSpeaker.isMute is false.
     */
    fun updateSpeaker(
        joinSpeaker: JoinSpeaker,
        coSpeakerResponse: CoSpeakerResponse,
        coSpeakerUpdateListener: CoSpeakerUpdateListener
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            deleteJoinUsersTable(joinSpeaker.userId ?: "")
            val firstSpeaker = speakerDao.getFirstContact()
            if (firstSpeaker == null) {
                updateCoSpeaker(joinSpeaker, coSpeakerUpdateListener)
                return@launch
            }
            val userId = joinSpeaker.userId ?: return@launch
            getJoinSpeakerDetail(userId)?.let {

            } ?: speakerDao.deleteContact(
                JoinSpeaker(
                    speakerSheetId = firstSpeaker.speakerSheetId,
                    isEmpty = joinSpeaker.isEmpty,
                    isAdmin = joinSpeaker.isAdmin,
                    isSpeaker = joinSpeaker.isSpeaker,
                    userId = joinSpeaker.userId,
                    date = joinSpeaker.date,
                    name = joinSpeaker.name,
                    isMute = coSpeakerResponse.mute,

                    soundLevel = joinSpeaker.soundLevel,
                    attachmentType = joinSpeaker.attachmentType
                )
            )
            coSpeakerUpdateListener.onCoSpeakerUpdated()
        }
    }

    /**
     * Only coSpeaker == true takes the co-speaker path. Both false and null go to updateSpeaker.
     */
    fun handleCoSpeakerResponse(
        coSpeakerResponse: CoSpeakerResponse,
        joinSpeaker: JoinSpeaker,
        coSpeakerUpdateListener: CoSpeakerUpdateListener
    ) {
        if (coSpeakerResponse.coSpeaker == true) {
            updateCoSpeaker(joinSpeaker, coSpeakerUpdateListener)
        } else {
            updateSpeaker(joinSpeaker, coSpeakerResponse, coSpeakerUpdateListener)
        }
    }

    /**
     * Invoked from a main-dispatcher coroutine once the slot write for the co-speaker response has
     * been issued.
     */
    interface CoSpeakerUpdateListener {
        fun onCoSpeakerUpdated()
    }
}
