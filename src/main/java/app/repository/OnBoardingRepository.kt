/*
 * Fetches and completes a user's onboarding through ApiService, caches the results in the session
 * component, and returns each outcome in a new MutableLiveData. checkUserOnBoarding loads the
 * status. For a finished user it stores the onboarding data, coin balance, claim data, schedule
 * data and host flag. For an unfinished user it clears earlier choices and then stores the data.
 * updateOnBoarding builds a completion request whose question codes come from
 * session.onboardingData through the two suspend helpers; if that data was never cached, those
 * helpers return empty lists. Each call launches its own main-thread coroutine and returns its
 * LiveData at once, before any value is posted.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import com.velvitix.android.data.remote.coins.coins_data.UserCoinsData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent as session
import app.coins.claim.CoinsClaimData
import app.network.api.ApiService
import app.onboarding.model.Location
import app.onboarding.model.OnBoardingResponse
import app.onboarding.request.OnBoardingCompleteRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class OnBoardingRepository() {

    /**
     * The LiveData gets a value on any Success result, or on an Error whose error is non-null. An
     * Error with a null error leaves it without a value.
     */
    fun checkUserOnBoarding(): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Main).launch {
            val response = ApiService.checkUserOnBoarding()
            if (response is Result.Success) {
                if (response.data.success) {
                    // Compared with true because the status is nullable, so a null status takes
                    // the not-finished branch.
                    if (response.data.onboardingStatus == true) {
                        session.onboardingData = response.data
                        // The stored balance is replaced only when the server sends one; the
                        // second UserCoinsData field is always set to 0.
                        if (response.data.userData?.coinsBalance != null) {
                            session.userCoinsData = UserCoinsData((response.data.userData?.coinsBalance
                                ?: 0).toLong(), 0)
                        }

                        val coinsClaimDataTemp = response.data.coinsClaimData
                        val coinsClaimDataNew = if (coinsClaimDataTemp != null) {
                            CoinsClaimData(
                                consecutiveCount = coinsClaimDataTemp.consecutiveCount,
                                lastDailyClaimTime = coinsClaimDataTemp.lastDailyClaimTime,
                                coinsClaimableAt = coinsClaimDataTemp.coinsClaimableAt,
                                claimTimeDiff = coinsClaimDataTemp.claimTimeDiff
                            )
                        } else {
                            null
                        }
                        // Schedule data is stored only when matchGender is present; otherwise the
                        // earlier session value stays.
                        response.data.scheduleCallData?.apply {
                            if (matchGender != null) {
                                session.scheduleData = this
                            }
                        }
                        session.coinsClaimData = coinsClaimDataNew

                        // isHost changes only when the server sends it.
                        response.data.userData?.isHost?.let {
                            session.isHost = it
                        }
                    } else {
                        // Onboarding not finished: clear any earlier selections before storing
                        response.data.userData?.gender = null
                        response.data.userData?.myBestTrait?.forEach {
                            it.selected = false
                        }
                        response.data.userData?.loginReason?.forEach {
                            it.selected = false
                        }
                        response.data.userData?.chatmateTrait?.forEach {
                            it.selected = false
                        }
                        response.data.userData?.age = null
                        response.data.userData?.preferredQna?.forEach {
                            it.value.forEach {
                                it.selected = false
                            }
                        }
                        response.data.userData?.interests?.forEach {
                            it.selected = false
                        }
                        session.onboardingData = response.data
                    }
                }
                // Posted even when data.success is false, so observers must check that flag
                // themselves.
                liveData.value = ApiResponse(response.data, null)
            }

            if (response is Result.Error) {
                response.error?.let {
                    liveData.value = ApiResponse(null, it)
                }
            }
        }
        return liveData
    }

    fun updateOnBoarding(onBoardingResponse: OnBoardingResponse?): MutableLiveData<ApiResponse> {
        val liveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.Main).launch {
            // The async is awaited at once, so this runs in sequence. With 0 to 2 selected codes,
            // for example 2, it falls back to the first four codes across all questions. With 3 or
            // more selected, the selected list is built again and used.
            val defaultQnaList = async {
                val qnaList = getPreferredQna()
                if (qnaList.size in 0..2) {
                    getDefaultQnAList()
                } else {
                    getPreferredQna()
                }
            }.await()

            // Missing values fall back to age 18, the MALE gender event and a fixed point
            // location. loginReason and both trait fields are always these fixed strings, whatever
            // the user picked.
            val request = OnBoardingCompleteRequest(
                age = onBoardingResponse?.userData?.age ?: 18,
                areaCode = onBoardingResponse?.userData?.areaCode,
                city = onBoardingResponse?.userData?.city,
                country = onBoardingResponse?.userData?.country,
                gender = onBoardingResponse?.userData?.gender ?: GenderPreference.MALE.event,
                location = onBoardingResponse?.userData?.location ?: Location(
                    listOf(
                        121.262634,
                        16.566233
                    ),
                    "Point"
                ),
                loginReason = "login_1",
                chatMateTrait = "1",
                myBestTrait = "1",
                preferredQna = defaultQnaList
            )

            val response = ApiService.onBoardingComplete(
                request
            )
            // An Error with a null error posts nothing, so observers get no value.
            if (response is Result.Error) {
                response.error?.let {
                    liveData.value = ApiResponse(null, it)
                }
            }

            // This mutates the caller's object: it marks it finished and, if needed, gives it the
            // request's fallback location before caching it in the session.
            if (response is Result.Success) {
                onBoardingResponse?.onboardingStatus = true
                if (onBoardingResponse?.userData?.location == null) {
                    onBoardingResponse?.userData?.location = request.location
                }
                session.onboardingData = onBoardingResponse
                liveData.value = ApiResponse(response.data, null)

            }
        }

        return liveData
    }

    /**
     * Collects the non-null code of every answer, question by question in map order, and keeps at
     * most the first four. Six codes give the first four; three give all three.
     */
    suspend fun getDefaultQnAList(): List<String> {
        return GlobalScope.async {
            val temp = arrayListOf<String>()
            session.onboardingData?.userData?.preferredQna?.forEach { m ->
                m.value.forEach {
                    it.code?.let { code -> temp.add(code) }

                }
            }

            temp.subList(0, minOf(4, temp.size))
        }.await()
    }

    /**
     * Returns only selected answers with non-null codes, and an empty list when no onboarding data
     * is cached.
     */
    suspend fun getPreferredQna(): List<String> {
        return GlobalScope.async {
            val temp = arrayListOf<String>()
            session.onboardingData?.userData?.preferredQna?.forEach { m ->
                m.value.forEach {
                    if (it.selected) {
                        it.code?.let { code -> temp.add(code) }

                    }
                }
            }
            temp
        }.await()
    }


}
