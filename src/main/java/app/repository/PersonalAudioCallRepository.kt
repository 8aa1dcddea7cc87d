/*
 * Sends a calling notification through ApiService on a background coroutine and reports the
 * outcome through a LiveData. The LiveData is returned at once and stays empty until the call
 * finishes, so the caller must observe it rather than read it straight away.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.network.api.ApiService
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notification.request.SendCallingNotification

class PersonalAudioCallRepository {
    fun sendCallingNotifications(sendCallingNotification: SendCallingNotification): MutableLiveData<ApiResponse> {
        val apiResponse=MutableLiveData<ApiResponse>()
        // postValue is used because this coroutine runs on a Default-dispatcher thread, and
        // setValue may only be called on the main thread.
        CoroutineScope(Dispatchers.Default).launch {
            val res = ApiService.sendCallingNotification(request = sendCallingNotification)
            if (res is Result.Success){
                apiResponse.postValue(ApiResponse(response = res.data))
            }
            // An Error with a null error is not posted, and neither is any other Result type such
            // as StatusCode, so in those cases the observer never receives a value.
            if (res is Result.Error){
                if (res.error!=null){
                    apiResponse.postValue(ApiResponse(error = res.error))
                }
            }
        }
        return apiResponse
    }
}
