/*
 * Wraps the account-settings network calls and local cache clearing. Each network method creates a
 * MutableLiveData and returns it at once; the result arrives later as an ApiResponse holding
 * either the response body or the error, usually posted from a coroutine on the IO dispatcher.
 * saveSettings compares the submitted user details with the copy held by the session manager and
 * sends only the changed fields. A successful account deletion wipes the local tables through the
 * DAO. A language change clears the feed tables and two cached session responses.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.DataSources.deleteUserAccount
import com.velvitix.android.DataSources.saveUserSettings
import com.velvitix.android.DataSources.sendHelpSupportMessage
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.getVelvitixDb
import com.velvitix.android.Utils.getSessionManager
import com.velvitix.android.data.local.dao.ParentDao
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.Location
import com.velvitix.android.data.remote.deleteAccount.request.DeleteAccountRequest
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.helpSupport.request.HelpSupportBody
import com.velvitix.android.data.remote.saveSettings.request.SaveSettingsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch

class SettingsRepository {
    /**
     * Resolved on first access, which happens inside an IO coroutine, so the database is not
     * touched on the calling thread.
     */
    private val parentDao: ParentDao by lazy { getVelvitixDb().parentDao() }

    fun sendHelpSupport(helpSupportBody: HelpSupportBody): MutableLiveData<ApiResponse> {
        val data = MutableLiveData<ApiResponse>()
        CoroutineScope(IO).launch {
            when (val response = sendHelpSupportMessage(helpSupportBody)) {
                is Result.Error -> {
                    // An Error whose error field is null posts nothing, so observers of this call
                    // never receive a value.
                    response.error?.let {
                        data.postValue(ApiResponse(null, it))
                    }
                }

                is Result.Success -> {
                    val resp = response.data as EditUserDetailsResponse
                    data.postValue(ApiResponse(resp, null))
                }
            }

        }
        return data
    }

    fun deleteAccount(deleteAccountRequest: DeleteAccountRequest): MutableLiveData<ApiResponse> {
        val data = MutableLiveData<ApiResponse>()
        CoroutineScope(IO).launch {
            when (val response = deleteUserAccount(deleteAccountRequest)) {
                is Result.Error -> {
                    response.error?.let {
                        data.postValue(ApiResponse(null, it))
                    }
                }

                is Result.Success -> {
                    val resp = response.data as EditUserDetailsResponse
                    // Tables are wiped only when the server reports success, but the response is
                    // posted either way; deleteAllTables launches its own coroutine, so the post
                    // may reach observers before the tables are empty.
                    if (resp.success) {
                        deleteAllTables()
                    }
                    data.postValue(ApiResponse(resp, null))
                }
            }

        }
        return data
    }

    fun saveSettings(getUserDetailsResponse: GetUserDetailsResponse):
            MutableLiveData<ApiResponse> {
        val data = MutableLiveData<ApiResponse>()
        // With no previously stored details, the whole block is skipped and the returned LiveData
        // never gets a value.
        getSessionManager().getUserDetailsResponse?.let { oldResponse ->
            var location: Location? = null
            var phoneNumber: String? = null
            var email: String? = null
            var city: String? = null
            var country: String? = null
            var areaCode: Int? = null
            var locale: String? = null


            val newResponseData = getUserDetailsResponse.data
            val oldResponseData = oldResponse.data

            // Location, city, country and area code travel together, and only when location
            // differs; a changed city with an unchanged location is not sent.
            if (newResponseData?.location != oldResponseData?.location) {
                location = newResponseData?.location
                city = newResponseData?.city
                country = newResponseData?.country
                areaCode = newResponseData?.areaCode
            }

            // Example: old phone "123", new "456", all else equal, gives a request with only
            // phoneNumber set and every other field null.
            if (newResponseData?.phoneNumber != oldResponseData?.phoneNumber) {
                phoneNumber = newResponseData?.phoneNumber
            }

            if (newResponseData?.emailId != oldResponseData?.emailId) {
                email = newResponseData?.emailId
            }

            if (newResponseData?.locale != oldResponseData?.locale) {
                locale = newResponseData?.locale
            }

            // Nothing changed: report success without calling the server
            if (location == null && phoneNumber == null && email == null && city == null && country == null && areaCode == null && locale == null) {
                data.postValue(
                    ApiResponse(
                        EditUserDetailsResponse(null, true), null))
            } else {
                // A field the user cleared to null compares as changed but stays null here, so a
                // request holding only cleared fields is never sent and the branch above reports
                // success.
                CoroutineScope(IO).launch {
                    val requestBody = SaveSettingsRequest(
                        phoneNumber,
                        email,
                        city,
                        country,
                        location,
                        locale,
                        areaCode
                    )
                    when (val response = saveUserSettings(requestBody)) {
                        is Result.Error -> {
                            response.error?.let {
                                data.postValue(ApiResponse(null, it))
                            }
                        }

                        is Result.Success -> {
                            val updateUserResponse =
                                response.data as EditUserDetailsResponse
                            if (updateUserResponse.success) {
                                // The session copy is replaced only on server success, so the next
                                // save compares against what the server accepted.
                                getSessionManager().getUserDetailsResponse = getUserDetailsResponse
                            }
                            data.postValue(ApiResponse(updateUserResponse, null))
                        }
                    }

                }
            }

        }

        return data
    }

    fun deleteAllTables() {
        CoroutineScope(IO).launch {
            // These deletes run one after another in a single background coroutine, and callers
            // are not told when they finish.
            parentDao.deleteAllAnonMessages()
            parentDao.deleteAllChatFriends()
            parentDao.deleteAllFeeds()
            parentDao.deleteAllFriends()
            parentDao.deleteAllMessages()
            parentDao.deleteAllUserFeeds()
            parentDao.deleteAllQnaUser()
        }
    }

    fun syncLanguageChange() {
        CoroutineScope(IO).launch {
            // Only the feed tables and the two cached session responses below are cleared; the
            // other tables keep their rows.
            parentDao.deleteAllFeeds()
            parentDao.deleteAllUserFeeds()
            getSessionManager().getFeelingsResponse = null
            getSessionManager().iceBreakerResponse = null
        }
    }
}
