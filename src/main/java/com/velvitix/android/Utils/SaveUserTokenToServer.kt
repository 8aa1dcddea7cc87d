/*
 * Sends the current player's FCM token to the server and, when the server reports success, stores
 * it in the session as saved. Nothing is sent unless user data, user details and a player id are
 * all present. Failures are only logged.
 */
package com.velvitix.android.Utils

import android.util.Log
import com.velvitix.android.DataModels.Notification.SaveFcmToken.Request.SaveFcmTokenRequest
import com.velvitix.android.DataSources.saveFcmTokenToserver
import com.velvitix.android.Network.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveUserTokenToServer(token:String){
    sessionManager.userData?.let{ userData ->
        userData.userDetails?.let{ userDetail ->
            userDetail.playerId?.let{ playerId ->
                val request = SaveFcmTokenRequest(
                    token,
                    "YOUR_APP_KEY",
                    playerId,
                    "android"
                )
                withContext(Dispatchers.Main){
                    when (val response = saveFcmTokenToserver(request)) {
                        is Result.Success -> {
                            val responseresult = response.data
                            // The token is stored only when the success flag is set; an
                            // unsuccessful response is logged but not stored.
                            if (responseresult.success) {
                                sessionManager.setSavedFcmToken(token)
                            }
                            Log.e("SaveToken", responseresult.toString())
                        }
                        is Result.Error -> {
                            // An error result with a null error is not logged at all.
                            response.error?.let {
                                Log.e("SaveToken", it.toString())

                            }

                        }
                    }
                }

            }
        }
    }
}
