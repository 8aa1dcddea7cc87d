/*
 * Forwards account deletion, table wiping, language sync, user detail updates and help requests to
 * a SettingsRepository, created on first use. Account deletion wraps the reason in a
 * DeleteAccountRequest and the support text in a HelpSupportBody first. Each method returns
 * whatever the repository call returns.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.account.delete.DeleteAccountRequest
import app.help.support.HelpSupportBody
import app.repository.SettingsRepository
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse

class SupportViewModel : ViewModel() {
    private val repoLazy = lazy { SettingsRepository() }

    fun deleteAccount(reason: String) = getSupportRepo().deleteAccount(DeleteAccountRequest(reason))

    fun deleteAllTables() = getSupportRepo().deleteAllTables()

    fun syncLanguageChange() = getSupportRepo().syncLanguageChange()

    fun updateUserDetails(getUserDetailsResponse: GetUserDetailsResponse) =
        getSupportRepo().updateUserDetails(getUserDetailsResponse)

    fun submitSupportRequest(helpSupportText: String) =
        getSupportRepo().sendHelpSupport(HelpSupportBody(helpSupportText))

    private fun getSupportRepo() = repoLazy.value
}
