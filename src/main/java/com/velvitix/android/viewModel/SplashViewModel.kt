/*
 * Gives the splash screen a store version check and an old-user conversion, each forwarded to its
 * own lazily built repository and returned as that repository's LiveData.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvitix.android.DataModels.SignUp.Response.SignupResponse
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.repository.LoginRepository
import com.velvitix.android.repository.SplashRepository

class SplashViewModel : ViewModel() {
    private val loginRepository by lazy { LoginRepository() }
    private val splashRepository by lazy { SplashRepository() }

    fun checkPlayStoreVersion(url: String): MutableLiveData<ApiResponse> {
        return splashRepository.checkPlaystoreVersion(url)
    }

    /**
     * Email and picture URL may be null and are passed on unchanged with the signup response.
     */
    fun convertUser(signupResponse: SignupResponse, email: String?,pictureUrl:String?): MutableLiveData<ApiResponse>
        = loginRepository.convertOldUser(signupResponse,email,pictureUrl)
}
