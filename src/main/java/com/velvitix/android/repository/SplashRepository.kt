/*
 * Runs a version check against the given URL on an IO coroutine and reports the outcome through a
 * LiveData, and a success is also saved to sessionManager before it is posted.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.DataModels.CheckVersion.Request.CheckVersionRequest
import com.velvitix.android.DataModels.CheckVersion.Response.CheckVersionResponse
import com.velvitix.android.DataSources.checkAppVersion
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.sessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashRepository {


    fun checkPlaystoreVersion(url: String): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()

        // The LiveData is returned immediately, so observers get a value only once this coroutine
        // posts one; postValue is needed because this runs off the main thread.
        CoroutineScope(Dispatchers.IO).launch {

            val checkVersionRequest = CheckVersionRequest()

            val response = checkAppVersion(url, checkVersionRequest)

            if (response is Result.Success) {

                val checkAppVersionResponse: CheckVersionResponse = response.data
                sessionManager.setCheckAppVersion(checkAppVersionResponse)

                liveData.postValue(ApiResponse(checkAppVersionResponse, null))
            }

            if (response is Result.Error) {
                // A Result.Error whose error is null posts nothing.
                response.error?.let {
                    liveData.postValue(ApiResponse(null, it))
                }
            }

        }
        return liveData
    }
}
