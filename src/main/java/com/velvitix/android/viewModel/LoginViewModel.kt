/*
 * Forwards image upload, sign-up, deep-link sign-up and existing-user checks by phone number to a
 * lazily created LoginRepository. Each call returns the repository's MutableLiveData unchanged for
 * the caller to observe. The repository is created on the first call and shared by all later ones.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvitix.android.DataModels.SignUp.Request.SignupRequest
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.data.remote.signupDeeplink.request.SignupDeepLinkRequest
import com.velvitix.android.repository.LoginRepository
import java.io.File

@Suppress("UNCHECKED_CAST")
class LoginViewModel : ViewModel(){
    private val loginRepository by lazy {
        LoginRepository()
    }

    /**
     * The file and the name to upload it under are passed straight through, and no checks are made
     * here.
     */
    fun uploadUserImage(imageFile: File, fileName: String): MutableLiveData<ApiResponse>{
        return loginRepository.uploadImage(imageFile,fileName)
    }

    fun signUpUser(signupRequest: SignupRequest): MutableLiveData<ApiResponse>{
        return  loginRepository.signUp(signupRequest)
    }

    fun signUpUserDeepLink(signupDeepLinkRequest: SignupDeepLinkRequest): MutableLiveData<ApiResponse>{
        return loginRepository.signUpUserWithDeepLink(signupDeepLinkRequest)
    }
    fun checkUserAlreadyExists(phoneNumber: String): MutableLiveData<ApiResponse>{
        return loginRepository.checkUserAlreadyExists(phoneNumber)
    }


}
