/*
 * Sends chat-related requests through ApiService and publishes each outcome into a caller-supplied
 * MutableLiveData wrapped in ApiResponse. Every suspend method follows the same path: await one
 * ApiService call, match the returned Result, and set exactly one ApiResponse on success, on a
 * non-null status code or on a non-null error. The class holds no state, so callers own the
 * LiveData and decide which observer sees which call's outcome. The one non-suspend method changes
 * a stored message's status through getMessageDao instead of the network.
 */
package app.client.core.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiService
import app.follow.FollowResponse
import app.notification.NotificationRequest
import app.network.schedule.ScheduleApiResponse
import app.user.response.EditUserDetailsResponse
import app.model.heartcount.HeartCountRequest
import notification.request.SendTypeNotificationRequest
import notification.response.SendTypeNotificationResponse
import com.velvitix.android.data.remote.chat.Message
import com.velvitix.android.data.remote.chat.bot.request.ChatWithBotRequest
import com.velvitix.android.data.remote.chat.bot.response.ChatWithBotResponse
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.data.remote.chat.search.MatchSearchRequest
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result

/**
 * Holds no fields, so one instance can serve any number of callers, and calls never share data
 * except through the LiveData objects passed in.
 */
class ChatRepository {

    @WorkerThread
    suspend fun fetchByIdUpdate(liveData: MutableLiveData<ApiResponse?>, botMatchId: String) {

        // The bot match id is wrapped in a HeartCountRequest before the call, so callers pass only
        // the raw id string.
        when (val result = ApiService.fetchHeartCount(HeartCountRequest(botMatchId = botMatchId))) {

            is Result.Success -> {
                // The cast is to a nullable type, so a null payload is published as a null
                // response; a payload of another type would throw ClassCastException here instead
                // of reaching the LiveData.
                liveData.value = ApiResponse(
                    response = result.data as EditUserDetailsResponse?,
                    error = null
                )
            }

            is Result.StatusCode -> {
                // When the status code is null nothing is posted, so observers keep the previous
                // value rather than receiving an empty ApiResponse.
                result.code?.let {
                    liveData.value = ApiResponse(response = null, error = null, statusCode = result.code)
                }
            }

            is Result.Error -> {
                // A Result.Error whose error is null is dropped the same way, leaving the LiveData
                // unchanged.
                result.error?.let {
                    liveData.value = ApiResponse(response = null, error = result.error)
                }
            }
        }
    }

    @WorkerThread
    suspend fun readStatusUpdate(
        liveData: MutableLiveData<ApiResponse?>,
        notificationRequest: NotificationRequest
    ) {

        // The NotificationRequest is forwarded as is, and a successful payload is published as
        // EditUserDetailsResponse, the same wrapping fetchByIdUpdate uses.
        when (val result = ApiService.sendNotification(notificationRequest)) {

            is Result.Success -> {
                liveData.value = ApiResponse(
                    response = result.data as EditUserDetailsResponse?,
                    error = null
                )
            }

            is Result.StatusCode -> {
                result.code?.let {
                    liveData.value = ApiResponse(response = null, error = null, statusCode = result.code)
                }
            }

            is Result.Error -> {
                result.error?.let {
                    liveData.value = ApiResponse(response = null, error = result.error)
                }
            }
        }
    }

    @WorkerThread
    suspend fun mapQueryUpdate(liveData: MutableLiveData<ApiResponse?>, map: Map<String, Int>) {

        // The map goes to ApiService.queryMap unchanged; for example a map of page to 1 and size
        // to 20 is sent as those two integer entries.
        when (val result = ApiService.queryMap(map)) {

            is Result.Error -> {
                result.error?.let {
                    liveData.value = ApiResponse(response = null, error = result.error)
                }
            }

            is Result.StatusCode -> {
                result.code?.let {
                    liveData.value = ApiResponse(response = null, error = null, statusCode = result.code)
                }
            }

            is Result.Success -> {
                // Unlike the methods above, a success here is cast to FollowResponse, so observers
                // of this LiveData must expect that type.
                liveData.value = ApiResponse(
                    response = result.data as FollowResponse?,
                    error = null
                )
            }
        }
    }

    @WorkerThread
    suspend fun mapRequestUpdate(
        liveData: MutableLiveData<ApiResponse?>,
        map: Map<String, String?>
    ) {

        // String values may be null, and the map is passed straight through, so any handling of
        // null entries is left to postRequestMap.
        when (val result = ApiService.postRequestMap(map)) {

            is Result.Error -> {
                result.error?.let {
                    liveData.value = ApiResponse(response = null, error = result.error)
                }
            }

            is Result.StatusCode -> {
                result.code?.let {
                    liveData.value = ApiResponse(response = null, error = null, statusCode = result.code)
                }
            }

            is Result.Success -> {
                // A successful result is published as ScheduleApiResponse.
                liveData.value = ApiResponse(
                    response = result.data as ScheduleApiResponse?,
                    error = null
                )
            }
        }
    }

    @WorkerThread
    suspend fun sendTypingNotifications(
        liveData: MutableLiveData<ApiResponse?>,
        typeNotificationRequest: SendTypeNotificationRequest
    ) {
        // The typing request is forwarded unchanged, and a success is published as
        // SendTypeNotificationResponse.
        when (val result =
            ApiService.sendTypingNotification(
                typeNotificationRequest
            )) {
            is Result.Success -> {
                liveData.value = ApiResponse(
                    response = result.data as SendTypeNotificationResponse?,
                    error = null
                )
            }

            is Result.StatusCode -> {
                result.code?.let {
                    liveData.value = ApiResponse(response = null, error = null, statusCode = result.code)
                }
            }

            is Result.Error -> {
                result.error?.let {
                    liveData.value = ApiResponse(response = null, error = result.error)
                }
            }
        }
    }

    @WorkerThread
    suspend fun sendMessageToBot(
        liveData: MutableLiveData<ApiResponse?>,
        chatWithBotRequest: ChatWithBotRequest
    ) {

        // The request goes to sendChatWithBot, and only a ChatWithBotResponse payload, or null,
        // can be published without a cast failure.
        when (val result = ApiService.sendChatWithBot(chatWithBotRequest)) {

            is Result.Success -> {
                liveData.value = ApiResponse(
                    response = result.data as ChatWithBotResponse?,
                    error = null
                )
            }

            is Result.StatusCode -> {
                result.code?.let {
                    liveData.value = ApiResponse(response = null, error = null, statusCode = result.code)
                }
            }

            is Result.Error -> {
                result.error?.let {
                    liveData.value = ApiResponse(response = null, error = result.error)
                }
            }
        }
    }

    @WorkerThread
    suspend fun endTextChatRequest(
        request: MatchSearchRequest,
        liveData: MutableLiveData<ApiResponse?>
    ) {

        // Takes the request before the LiveData, the reverse of the other methods, so arguments
        // are not interchangeable by position.
        when (val result = ApiService.endTextChat(request)) {

            is Result.Success -> {
                // A successful end of conversation is published as EndConvoResponse.
                liveData.value = ApiResponse(
                    response = result.data as EndConvoResponse?,
                    error = null
                )
            }
            is Result.StatusCode -> {
                result.code?.let {
                    liveData.value = ApiResponse(response = null, error = null, statusCode = result.code)
                }
            }
            is Result.Error -> {
                result.error?.let {
                    liveData.value = ApiResponse(response = null, error = result.error)
                }
            }
        }
    }

    /**
     * Runs synchronously with no suspend or thread annotation, passing only the message's id and
     * the new status value to the DAO update.
     */
    fun updateMessageStatus(it: Message, status: Int) {
        getMessageDao().updateStatus(it.id, status)
    }
}
