/*
 * Runs audio-call API requests in background coroutines and hands the results back through
 * LiveData. Each public method creates a fresh MutableLiveData, launches a coroutine on
 * Dispatchers.IO that calls one ApiService method, maps the Result onto an ApiResponse and posts
 * it, then returns the holder before the request finishes. Callers must observe the returned
 * holder to see any outcome. callEndRequest returns nothing and drops its result.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.network.api.ApiService
import app.audio.request.AudioMatchRequest
import app.audio.request.AudioReportRequest
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class AudioCallRepository {

  /**
   * The holder is returned empty and is filled only after the request completes; an Error whose
   * error is null posts nothing, so observers may never fire.
   */
  fun audioChatRequest(audioCallChatRequest: AudioMatchRequest):
          MutableLiveData<ApiResponse> {
    val networkResponse = MutableLiveData<ApiResponse>()

    // The postValue calls in this block are the only way a value reaches the returned holder.
    CoroutineScope(Dispatchers.IO).launch {
      val apiServiceRes = ApiService.requestAudioChat(audioCallChatRequest)
      if (apiServiceRes is Result.Success) {
        val response = apiServiceRes.data
        networkResponse.postValue(ApiResponse(response = response, error = null))
      }
      // A StatusCode result carries only the code, for example statusCode = 401 with both response
      // and error null.
      if (apiServiceRes is Result.StatusCode) {
        val code = apiServiceRes.code
        networkResponse.postValue(ApiResponse(response = null, error = null, statusCode = code))
      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        if (error != null) {
          networkResponse.postValue(ApiResponse(response = null, error = error))
        }
      }

    }
    return networkResponse
  }

  /**
   * Uses the same posting scheme as audioChatRequest, but sends the report request.
   */
  fun audioCallReport(audioCallReportRequest: AudioReportRequest):
          MutableLiveData<ApiResponse> {

    val networkResponse = MutableLiveData<ApiResponse>()

    CoroutineScope(Dispatchers.IO).launch {
      val apiServiceRes = ApiService.reportAudioCall(audioCallReportRequest)
      if (apiServiceRes is Result.Success) {
        val response = apiServiceRes.data
        networkResponse.postValue(ApiResponse(response = response, error = null))
      }
      if (apiServiceRes is Result.StatusCode) {
        val code = apiServiceRes.code
        networkResponse.postValue(ApiResponse(response = null, error = null, statusCode = code))
      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        if (error != null) {
          networkResponse.postValue(ApiResponse(response = null, error = error))
        }
      }
    }
    return networkResponse

  }

  /**
   * The outcome is read but never published, so callers get no confirmation and no failure signal.
   */
  fun callEndRequest(callEndedRequest: CallEndedRequest) {
    CoroutineScope(Dispatchers.IO).launch {
      val apiServiceRes = ApiService.endCall(callEndedRequest)
      if (apiServiceRes is Result.Success) {
        val response = apiServiceRes.data

      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        if (error != null) {

        }
      }
    }
  }

  /**
   * Posts the perMinCoinsDeductApi result; the map is converted to a new mutable map before it is
   * sent.
   */
  fun fetchCallStats(map: Map<String, Any>): MutableLiveData<ApiResponse> {

    val networkResponse = MutableLiveData<ApiResponse>()

    CoroutineScope(Dispatchers.IO).launch {
      val apiServiceRes = ApiService.perMinCoinsDeductApi(map.toMutableMap())
      if (apiServiceRes is Result.Success) {
        // The success payload is cast to DeductChatCoinResponse; any other type throws inside the
        // coroutine, and nothing is posted.
        val response = apiServiceRes.data as app.model.DeductChatCoinResponse
        networkResponse.postValue(ApiResponse(response = response, error = null))
      }
      if (apiServiceRes is Result.StatusCode) {
        val code = apiServiceRes.code
        networkResponse.postValue(ApiResponse(response = null, error = null, statusCode = code))
      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        if (error != null) {
          networkResponse.postValue(ApiResponse(response = null, error = error))
        }
      }
    }
    return networkResponse
  }

  /**
   * Follows the same flow as fetchCallStats but calls perMinCoinsGiftApi, and casts the success
   * payload to the same response type.
   */
  fun fetchCallMetrics(map: Map<String, Any>): MutableLiveData<ApiResponse> {

    val networkResponse = MutableLiveData<ApiResponse>()

    CoroutineScope(Dispatchers.IO).launch {
      val apiServiceRes = ApiService.perMinCoinsGiftApi(map.toMutableMap())
      if (apiServiceRes is Result.Success) {
        val response = apiServiceRes.data as app.model.DeductChatCoinResponse
        networkResponse.postValue(ApiResponse(response = response, error = null))
      }
      if (apiServiceRes is Result.StatusCode) {
        val code = apiServiceRes.code
        networkResponse.postValue(ApiResponse(response = null, error = null, statusCode = code))
      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        if (error != null) {
          networkResponse.postValue(ApiResponse(response = null, error = error))
        }
      }
    }
    return networkResponse
  }
}
