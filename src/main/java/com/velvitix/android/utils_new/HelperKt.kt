package com.velvitix.android.utils_new

import app.network.api.ApiService
import com.velvitix.android.network.Result
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.r0
import kotlinx.coroutines.withContext
import notification.request.SaveFcmTokenRequest
import notification.response.SaveFcmTokenResponse

fun saveUserToken(token: String) {
    // Runs on GlobalScope, so the caller never waits and no screen cancels it.
    GlobalScope.launch {
        val userId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId

        // With no logged-in player id, nothing is sent and the token is not stored.
        userId?.let { playerId ->
            val request = SaveFcmTokenRequest(
                token = token,
                appId = "YOUR_APP_ID",
                playerId = playerId,
                provider = "android"
            )

            withContext(r0.c()) {
                val response = ApiService.saveFcmToken(request)
                if (response is Result.Success) {
                    val responseData: SaveFcmTokenResponse = response.data as SaveFcmTokenResponse
                    if (responseData.success) {
                        // The token is saved locally only when the server reports success.
                        ServiceLocator.sessionComponent.setFcmToken(token = token)
                    }
                    responseData.toString()
                }
                if (response is Result.Error) {
                    if (response.error != null) {
                        response.error
                    }
                }
            }
        }
    }
}
