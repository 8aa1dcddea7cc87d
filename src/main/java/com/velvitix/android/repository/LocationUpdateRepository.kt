/*
 * Sends a location update in the background and, on a successful response, logs an analytics event
 * and copies the request's location, city, country and areaCode into the session's cached
 * onboarding user data.
 */
package com.velvitix.android.repository

import com.velvitix.android.DataModels.LocationUpdate.LocationUpdateRequest
import com.velvitix.android.DataSources.locationUpdate
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.Location

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocationUpdateRepository  {
    fun locationUpdateApi(locationUpdateRequest: LocationUpdateRequest){
        // Each call launches a new coroutine on the IO dispatcher in a scope nothing keeps, so the
        // function returns at once and callers get no result.
        CoroutineScope(Dispatchers.IO).launch {
            val result = locationUpdate(locationUpdateRequest)
            when (result) {
                is Result.Error -> {
                    // Errors are ignored
                    result.error?.let { error ->
                    }
                }

                is Result.Success -> {
                    run {
                        val data = result.data
                    // Only the analytics event depends on this flag; the cache update below runs
                    // for every Result.Success.
                    if (data.success){
                        analytics.logAnalyticsEvent("location_update", null)
                    }

                        // Mirror the new location into the cached onboarding data
                        val onboardingData = sessionManager.onBoardingData
                        onboardingData ?.let {
                            it.userData?.location = Location(locationUpdateRequest.location.coordinates, locationUpdateRequest.location.type)
                            it.userData?.city = locationUpdateRequest.city
                            it.userData?.country = locationUpdateRequest.country
                            it.userData?.areaCode = locationUpdateRequest.areaCode
                            // Assigns the edited object back through sessionManager's setter; if
                            // userData is null the safe calls change nothing, yet this write still
                            // runs.
                            sessionManager.onBoardingData = onboardingData
                        }
                    }
                }
            }
        }
    }
}
