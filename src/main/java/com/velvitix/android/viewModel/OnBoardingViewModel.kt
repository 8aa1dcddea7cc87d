/*
 * Lets the UI check and complete onboarding by passing each call to a lazily created repository
 * and returning its LiveData; completion sends whatever onboarding data the session manager holds
 * at call time.
 */
package com.velvitix.android.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.repository.OnBoardingRepository

class OnBoardingViewModel : ViewModel() {
    private val onBoardingRepository: OnBoardingRepository by lazy { OnBoardingRepository() }

    fun checkUserOnBoarding(): MutableLiveData<ApiResponse> {
        return onBoardingRepository.checkUserOnBoarding()
    }
    fun completeUserOnBoarding(): MutableLiveData<ApiResponse> {
        return onBoardingRepository.completeUserOnBoarding(sessionManager.onBoardingData)
    }
}
