/*
 * Forwards the sign-up steps to the login repository: phone checks, account creation with or
 * without a deep-link request, and profile photo upload. Each call returns the repository's live
 * response for the caller to observe.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.LoginRepository
import g.b.a.d.b.signup.SignupDeepLinkRequest
import app.signup.request.SignupRequest
import com.velvitix.android.network.ApiResponse
import java.io.File

class SignupViewModel : ViewModel() {
    private val repository by lazy {
        LoginRepository()
    }

    /**
     * Runs the host-user existence check; verifyPhone runs the plain user check instead.
     */
    fun sendOtp(phoneNumber: String): MutableLiveData<ApiResponse> {
        return repository.checkHostUserAlreadyExists(phoneNumber)
    }

    fun verifyPhone(phoneNumber: String): MutableLiveData<ApiResponse> {
        return repository.checkUserAlreadyExists(phoneNumber)
    }

    fun signup(signupRequest: SignupRequest): MutableLiveData<ApiResponse> {
        return repository.signUp(signupRequest)
    }

    fun signupWithDeepLink(signupDeepLinkRequest: SignupDeepLinkRequest): MutableLiveData<ApiResponse> {
        return repository.signUpUserWithDeepLink(signupDeepLinkRequest)
    }

    fun uploadProfilePhoto(file: File?, fileName: String): MutableLiveData<ApiResponse> {
        return repository.uploadImage(file, fileName)
    }
}
