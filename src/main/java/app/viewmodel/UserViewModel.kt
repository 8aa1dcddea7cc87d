/*
 * Forwards profile requests to the onboarding repository and returns its live responses.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.OnBoardingRepository
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator

class UserViewModel : ViewModel() {
    private val repository by lazy {
        OnBoardingRepository()
    }

    fun getProfile(): MutableLiveData<ApiResponse> {
        return repository.checkUserOnBoarding()
    }

    /**
     * Sends whatever onboarding data the session holds at call time, possibly null, through the
     * repository's update call.
     */
    fun getUserData(): MutableLiveData<ApiResponse> {
        return repository.updateOnBoarding(ServiceLocator.sessionComponent.onboardingData)
    }
}
