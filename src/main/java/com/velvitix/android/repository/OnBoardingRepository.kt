/*
 * Loads and completes the user's onboarding through the data-source calls, caching the onboarding
 * data in sessionManager.onBoardingData and reporting results through LiveData.
 * checkUserOnBoarding fills the cache, and for unfinished onboarding it first clears gender, age
 * and every selected flag. The getter methods read the selections back from that cache, and
 * completeUserOnBoarding builds its request from them plus the response it is passed. The cache
 * must therefore be loaded and the user's choices marked selected before completion is called.
 * Both network methods return their LiveData at once and post to it later from an IO coroutine.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.DataSources.completeOnBoarding
import com.velvitix.android.DataSources.onBoardingUserStatus
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.Enum.GenderTypes
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.OnBoarding.onBoardingComplete.request.OnBoardingCompleteRequest
import com.velvitix.android.data.remote.OnBoarding.onBoardingComplete.response.OnBoardingCompleteResponse
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.Location
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.OnBoardingResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class OnBoardingRepository {
    /**
     * Observers get the value later through postValue from a background thread, so the returned
     * LiveData is empty at first.
     */
    fun checkUserOnBoarding(): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            when (val response = onBoardingUserStatus()) {
                is Result.Success -> {
                    val onBoardingResponse = response.data as OnBoardingResponse
                    // When success is false the response is still posted but is not cached.
                    if (onBoardingResponse.success)
                        if (onBoardingResponse.onboardingStatus) {
                            sessionManager.language_code =
                                onBoardingResponse.userData?.locale ?: "en"
                            sessionManager.onBoardingData = onBoardingResponse
                        } else {
                            // Unfinished onboarding: server-side answers are wiped so every choice
                            // starts unselected before the data is cached.
                            onBoardingResponse.userData?.gender = null
                            onBoardingResponse.userData?.myBestTrait?.forEach { trait ->
                                trait.selected = false
                            }
                            onBoardingResponse.userData?.loginReason?.forEach { reason ->
                                reason.selected = false
                            }
                            onBoardingResponse.userData?.chatmateTrait?.forEach { trait ->
                                trait.selected = false
                            }
                            onBoardingResponse.userData?.age = null
                            onBoardingResponse.userData?.preferredQna?.values?.forEach { list ->
                                list.forEach { qna ->
                                    qna.selected = false
                                }
                            }
                            onBoardingResponse.userData?.interests?.forEach { tags ->
                                tags.selected = false
                            }
                            sessionManager.onBoardingData = onBoardingResponse
                        }
                    liveData.postValue(ApiResponse(onBoardingResponse, null))
                }
                is Result.Error -> {
                    // An Error with a null error posts nothing, so observers never receive a
                    // value.
                    response.error?.let {
                        liveData.postValue(ApiResponse(null, it))
                    }
                }
            }
        }
        return liveData
    }

    suspend fun getLoginReason(): String {
        return GlobalScope.async {
            try {
                // With no option selected, filter returns an empty list and get(0) throws. A null
                // list makes !! throw. Either way the catch returns the first option's key. For
                // example, reasons [a, b] with b selected give "b", and with none selected give
                // "a".
                sessionManager.onBoardingData?.userData?.loginReason?.filter { it.selected }?.get(0)?.key!!
            } catch (e: Exception) {
                // Returns "" when the cached data or the list is null.
                sessionManager.onBoardingData?.userData?.loginReason?.get(0)?.key ?: ""
            }
        }.await()
    }

    suspend fun getChatMateTrait(): String {
        return GlobalScope.async {
            try {
                sessionManager.onBoardingData?.userData?.chatmateTrait?.filter {
                    it.selected
                }?.get(0)?.key!!
            } catch (e: Exception) {
                // Same fallback as getLoginReason: the first trait's key, or "" when there is no
                // data.
                sessionManager.onBoardingData?.userData?.chatmateTrait?.get(0)?.key ?: ""
            }
        }.await()
    }


    suspend fun getMyBestTrait(): String {
        return GlobalScope.async {
            try {
                sessionManager.onBoardingData?.userData?.myBestTrait?.filter {
                    it.selected
                }?.get(0)?.key!!
            } catch (e: Exception) {
                // Same fallback as getLoginReason: the first trait's key, or "" when there is no
                // data.
                sessionManager.onBoardingData?.userData?.myBestTrait?.get(0)?.key ?: ""
            }
        }.await()
    }

    suspend fun getPreferredQna(): List<String> {
        return GlobalScope.async {
            val qnaList = arrayListOf<String>()
            // Gathers the codes of selected entries across every group in the map, in map
            // iteration order.
            sessionManager.onBoardingData?.userData?.preferredQna?.values?.forEach { list ->
                list.forEach { qna ->
                    if (qna.selected)
                        qnaList.add(qna.code)
                }
            }
            return@async qnaList
        }.await()
    }

    /**
     * Ignores selection and lists every code, giving the fallback used when too few are chosen.
     */
    suspend fun getDefaultQnAList(): List<String> {
        return GlobalScope.async {
            val qnaList = arrayListOf<String>()
            sessionManager.onBoardingData?.userData?.preferredQna?.values?.forEach { list ->
                list.forEach { qna ->
                    qnaList.add(qna.code)
                }
            }
            // Takes the first four codes in map iteration order, or all of them when there are
            // fewer.
            return@async qnaList.take(4)
        }.await()
    }

    fun completeUserOnBoarding(onBoardingResponse: OnBoardingResponse?): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val preferredQnAList = async {
                // Fewer than three selections fall back to the defaults. For example, two selected
                // codes are replaced by the first four codes overall.
                if (getPreferredQna().size >= 3) getPreferredQna() else getDefaultQnAList()
            }.await()
            // Missing fields fall back to defaults: age 18, the MALE gender event and a fixed
            // Point location. Area code, city and country are sent as they are, even when null.
            val onBoardRequest = OnBoardingCompleteRequest(
                onBoardingResponse?.userData?.age ?: 18,
                onBoardingResponse?.userData?.areaCode,
                onBoardingResponse?.userData?.city,
                onBoardingResponse?.userData?.country,
                onBoardingResponse?.userData?.gender ?: GenderTypes.MALE.event,
                onBoardingResponse?.userData?.location ?: Location(
                    listOf(
                        121.262634,
                        16.566233
                    ), "Point"
                ),
                getLoginReason(), getMyBestTrait(), getChatMateTrait(), preferredQnAList
            )
            when (val response = completeOnBoarding(onBoardRequest)) {
                is Result.Success -> {
                    val userOnBoardingCompleteResponse =
                        response.data as OnBoardingCompleteResponse
                    // After success the passed data is marked complete and keeps the location that
                    // was actually sent, so later reads of the cache match the server.
                    onBoardingResponse?.apply {
                        onboardingStatus = true
                        if (userData?.location == null) userData?.location =
                            onBoardRequest.location
                    }
                    // A null argument clears the cached onboarding data.
                    sessionManager.onBoardingData = onBoardingResponse
                    liveData.postValue(ApiResponse(userOnBoardingCompleteResponse, null))
                }
                is Result.Error -> {
                    response.error?.let {
                        liveData.postValue(ApiResponse(null, it))
                    }
                }
            }
        }
        return liveData
    }
}
