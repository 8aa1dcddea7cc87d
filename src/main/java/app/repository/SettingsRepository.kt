/*
 * Wraps account deletion, profile editing, help requests and language sync against the backend,
 * each launching its work in a fresh IO coroutine scope. The request methods return a new
 * MutableLiveData at once and later post an ApiResponse carrying either the data or the error. A
 * successful deletion empties the local tables through deleteAllTables. A profile edit sends only
 * the fields that differ from the session's stored user details, and replaces that copy when the
 * server accepts it.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.account.delete.DeleteAccountRequest
import app.data.dao.AppDao
import app.help.support.HelpSupportBody
import app.network.api.ApiService
import app.network.profile.ProfileRequest
import app.user.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.Location2
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsRepository {

    /**
     * Resolved on first use, so constructing the repository does not touch the database.
     */
    private val dao: AppDao by lazy { ServiceLocator.velvitixDb.appDao }

    fun deleteAccount(deleteAccountRequest: DeleteAccountRequest): MutableLiveData<ApiResponse> {
        val data: MutableLiveData<ApiResponse> = MutableLiveData()
        val scope = CoroutineScope(Dispatchers.IO)

        scope.launch {
            val apiResult = ApiService.deleteAccount(deleteAccountRequest)
            if (apiResult is Result.Success) {
                // Tables are cleared only when the server reports success; deleteAllTables
                // launches its own coroutine, so the response may be posted before the clearing
                // finishes.
                if (apiResult.data.success) {
                    deleteAllTables()
                }
                data.postValue(ApiResponse(apiResult.data, null))
            }
            if (apiResult is Result.Error) {
                apiResult.error?.let { data.postValue(ApiResponse(null, it)) }
            }
        }
        return data
    }

    /**
     * The clears run one after another in a single coroutine that this method does not wait for.
     */
    fun deleteAllTables() {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            dao.clearChatFriends()
            dao.clearMessages()
            dao.clearCoins()
            dao.clearBookmarks()
            dao.clearUserProfile()
            dao.clearFriends()
            dao.clearFeeds()
        }
    }

    fun updateUserDetails(getUserDetailsResponse: GetUserDetailsResponse): MutableLiveData<ApiResponse> {
        val data: MutableLiveData<ApiResponse> = MutableLiveData()

        // With no stored user details nothing is launched, and the returned LiveData never
        // receives a value.
        ServiceLocator.sessionComponent.userDetails?.let {
            val scope = CoroutineScope(Dispatchers.IO)

            // Preparing request
            var location: Location2? = null
            var phoneNumber: String? = null
            var emailId: String? = null
            var city: String? = null
            var country: String? = null
            var areaCode: Int? = null
            var locale: String? = null

            // check location change
            if (getUserDetailsResponse.data?.location != it.data?.location) {
                // A changed location carries city, country and areaCode along with it, even if
                // those three did not change.
                location = getUserDetailsResponse.data?.location
                city = getUserDetailsResponse.data?.city
                country = getUserDetailsResponse.data?.country
                areaCode = getUserDetailsResponse.data?.areaCode
            }

            // check phone change
            if (getUserDetailsResponse.data?.phoneNumber != it.data?.phoneNumber) {
                phoneNumber = getUserDetailsResponse.data?.phoneNumber
            }

            // check email change
            if (getUserDetailsResponse.data?.emailId != it.data?.emailId) {
                emailId = getUserDetailsResponse.data?.emailId
            }

            // Fields left null are treated as unchanged; a field whose new value is null also
            // stays null here, so clearing a value looks the same as leaving it unchanged.
            if (getUserDetailsResponse.data?.locale != it.data?.locale) {
                locale = getUserDetailsResponse.data?.locale
            }

            // if no updates return success
            if (location == null && phoneNumber == null && emailId == null && city == null && country == null && areaCode == null && locale == null) {
                // When nothing differs, success is posted straight away without a network call.
                return data.apply {
                    postValue(ApiResponse(EditUserDetailsResponse(null, true), null))
                }
            }

            scope.launch {
                // Example: if only the email differs, emailId holds the new value and the other
                // six fields go out as null.
                val profileRequest = ProfileRequest(
                    phoneNumber = phoneNumber,
                    emailId = emailId,
                    city = city,
                    country = country,
                    location = location,
                    locale = locale,
                    areaCode = areaCode
                )

                val apiResult = ApiService.updateProfile(profileRequest)
                if (apiResult is Result.Success) {
                    if (apiResult.data.success) {
                        // The session copy is replaced only on success, so later edits are
                        // compared against values the server accepted.
                        ServiceLocator.sessionComponent.userDetails = getUserDetailsResponse
                    }
                    data.postValue(ApiResponse(apiResult.data, null))
                }
                if (apiResult is Result.Error) {
                    apiResult.error?.let { error -> data.postValue(ApiResponse(null, error)) }
                }
            }
        }
        return data
    }

    fun sendHelpSupport(helpSupportBody: HelpSupportBody): MutableLiveData<ApiResponse> {
        val data: MutableLiveData<ApiResponse> = MutableLiveData()
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val apiResult = ApiService.sendHelpSupport(helpSupportBody)
            // An error whose value is null posts nothing, as in the other request methods.
            if (apiResult is Result.Error) {
                apiResult.error?.let { data.postValue(ApiResponse(null, it)) }
            }
            if (apiResult is Result.Success) {
                data.postValue(ApiResponse(apiResult.data, null))
            }
        }
        return data
    }

    /**
     * Returns before the clearing and the sync run, so callers cannot rely on them having
     * finished. The chosen language stays and is sent to the backend as the user's locale.
     */
    fun syncLanguageChange() {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            dao.clearCoins()
            dao.clearUserProfile()

            // The updateProfile result is not checked, so isLanguageSelected becomes true whether
            // or not the call succeeded.
            ApiService.updateProfile(ProfileRequest(null, null, null, null, null, ServiceLocator.sessionComponent.language))
            ServiceLocator.sessionComponent.isLanguageSelected = true

        }
    }
}
