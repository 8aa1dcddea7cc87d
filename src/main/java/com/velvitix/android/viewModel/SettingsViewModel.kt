/*
 * Exposes settings actions to the UI by wrapping raw inputs into request objects and handing each
 * call to one shared SettingsRepository, returning whatever LiveData or value that repository
 * gives back.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.deleteAccount.request.DeleteAccountRequest
import com.velvitix.android.data.remote.helpSupport.request.HelpSupportBody
import com.velvitix.android.repository.SettingsRepository

class SettingsViewModel : ViewModel() {
    /**
     * Built on first use, then reused by every later call on this view model.
     */
    private val settingsRepository by lazy { SettingsRepository() }

    /**
     * Observers of the returned LiveData see the repository's own updates for this request.
     */
    fun sendHelpSupportMessage(helpSupportText:String):MutableLiveData<ApiResponse>
        = settingsRepository.sendHelpSupport(HelpSupportBody(helpSupportText))

    fun deleteAccount(reason:String):MutableLiveData<ApiResponse>
            = settingsRepository.deleteAccount(DeleteAccountRequest(reason))

    fun saveUserSettings(getUserDetailsResponse: GetUserDetailsResponse): MutableLiveData<ApiResponse>
        = settingsRepository.saveSettings(getUserDetailsResponse)

    fun deleteAllTables() = settingsRepository.deleteAllTables()

    fun deleteCacheDataOnLanguageChange() = settingsRepository.syncLanguageChange()

}
