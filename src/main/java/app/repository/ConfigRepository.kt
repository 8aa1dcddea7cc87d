/*
 * Fetches remote configuration on the IO dispatcher and returns a LiveData that stays empty until
 * the call ends. A successful result is stored in the session component through setCheckAppVersion
 * before it is posted.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.network.api.ApiService
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConfigRepository {
    fun fetchConfig(url: String, country: String): MutableLiveData<ApiResponse> {
        val data: MutableLiveData<ApiResponse> = MutableLiveData()
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val apiResult = ApiService.fetchConfig(url, country)
            if (apiResult is Result.Success) {
                ServiceLocator.sessionComponent.setCheckAppVersion(apiResult.data)
                apiResult.data.roomCreatorCoinDeduct.toString()
                data.postValue(ApiResponse(apiResult.data, null))
            }
            if (apiResult is Result.Error) {
                // An error whose value is null posts nothing, leaving observers without any
                // response.
                apiResult.error?.let { data.postValue(ApiResponse(null, it)) }
            }
        }
        return data
    }
}
