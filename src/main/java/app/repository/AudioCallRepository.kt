package app.repository

import androidx.lifecycle.u
import app.network.api.ApiService
import app.audio.request.AudioMatchRequest
import app.audio.request.AudioReportRequest
import app.audio.response.AudioMatchResponse
import app.audio.response.AudioReportResponse
import com.google.gson.JsonObject
import com.velvitix.android.dataModels.audio_call.CallEndedRequest
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import kotlinx.coroutines.d
import kotlinx.coroutines.e0
import kotlinx.coroutines.r0

/**
 * Each method builds a fresh holder per request, so callers never share a result between requests.
 */
class AudioCallRepository {

  fun audioChatRequest(audioCallChatRequest: AudioMatchRequest):
          u<ApiResponse> {
    val networkResponse = u<ApiResponse>()

    // The calls to l in this block are the only way a value reaches the returned holder.
    e0.a(r0.b()).d {
      val apiServiceRes = ApiService.requestAudioChat(audioCallChatRequest)
      if (apiServiceRes is Result.Success) {
        // The cast throws ClassCastException if the success data is any other type.
        val response = apiServiceRes.data as AudioMatchResponse
        networkResponse.l(ApiResponse(response = response, error = null))
      }
      // A StatusCode result carries only the code; response and error stay null.
      if (apiServiceRes is Result.StatusCode) {
        val code = apiServiceRes.code
        networkResponse.l(ApiResponse(response = null, error = null, statusCode = code))
      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        // A null error posts nothing, so observers get no value at all for that failure.
        if (error != null) {
          networkResponse.l(ApiResponse(response = null, error = error))
        }
      }

    }
    return networkResponse
  }

  fun audioCallReport(audioCallReportRequest: AudioReportRequest):
          u<ApiResponse> {

    val networkResponse = u<ApiResponse>()

    e0.a(r0.b()).d {
      val apiServiceRes = ApiService.reportAudioCall(audioCallReportRequest)
      if (apiServiceRes is Result.Success) {
        val response = apiServiceRes.data as AudioReportResponse
        networkResponse.l(ApiResponse(response = response, error = null))
      }
      if (apiServiceRes is Result.StatusCode) {
        val code = apiServiceRes.code
        networkResponse.l(ApiResponse(response = null, error = null, statusCode = code))
      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        if (error != null) {
          networkResponse.l(ApiResponse(response = null, error = error))
        }
      }
    }
    return networkResponse

  }

  /**
   * The outcome is checked but never passed back to the caller, and nothing is returned.
   */
  fun callEndRequest(callEndedRequest: CallEndedRequest) {
    e0.a(r0.b()).d {
      val apiServiceRes = ApiService.endCall(callEndedRequest)
      if (apiServiceRes is Result.Success) {
        val response = apiServiceRes.data as JsonObject

      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        if (error != null) {

        }
      }
    }
  }

  fun fetchCallStats(map: Map<String, Any>): u<ApiResponse> {

    val networkResponse = u<ApiResponse>()

    e0.a(r0.b()).d {
      val apiServiceRes = ApiService.fetchCallStats(map)
      if (apiServiceRes is Result.Success) {
        // Both stats and metrics responses are cast to DeductChatCoinResponse, so any other
        // success type throws.
        val response = apiServiceRes.data as app.model.DeductChatCoinResponse
        networkResponse.l(ApiResponse(response = response, error = null))
      }
      if (apiServiceRes is Result.StatusCode) {
        val code = apiServiceRes.code
        networkResponse.l(ApiResponse(response = null, error = null, statusCode = code))
      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        if (error != null) {
          networkResponse.l(ApiResponse(response = null, error = error))
        }
      }
    }
    return networkResponse
  }

  fun fetchCallMetrics(map: Map<String, Any>): u<ApiResponse> {

    val networkResponse = u<ApiResponse>()

    e0.a(r0.b()).d {
      val apiServiceRes = ApiService.fetchCallMetrics(map)
      if (apiServiceRes is Result.Success) {
        val response = apiServiceRes.data as app.model.DeductChatCoinResponse
        networkResponse.l(ApiResponse(response = response, error = null))
      }
      if (apiServiceRes is Result.StatusCode) {
        val code = apiServiceRes.code
        networkResponse.l(ApiResponse(response = null, error = null, statusCode = code))
      }
      if (apiServiceRes is Result.Error) {
        val error = apiServiceRes.error
        if (error != null) {
          networkResponse.l(ApiResponse(response = null, error = error))
        }
      }
    }
    return networkResponse
  }
}
