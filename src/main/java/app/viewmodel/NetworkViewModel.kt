package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.ConfigRepository
import app.repository.LoginRepository
import app.signup.response.SignupResponse
import com.velvitix.android.network.ApiResponse

/**
 * The splash screen's network calls: the app config (version check) and the conversion of a
 * Facebook-signed-in session into a signed-up user.
 */
class NetworkViewModel : ViewModel() {
    private val configRepository by lazy { ConfigRepository() }
    private val loginRepository by lazy { LoginRepository() }

    fun setAppVersion(url: String, country: String): MutableLiveData<ApiResponse> =
        configRepository.fetchConfig(url, country)

    fun signUp(signupResponse: SignupResponse, email: String?, profilePic: String?): MutableLiveData<ApiResponse> =
        loginRepository.convertUser(signupResponse, email, profilePic)
}
