/*
 * Sends a location update to the backend in a fire-and-forget IO coroutine. When the server
 * reports success, it logs an event and copies the coordinates, type, city, country and area code
 * from the request into the session's onboarding data. The caller gets no result, and errors or
 * status codes leave local data untouched.
 */
package app.repository

import app.model.location.LocationUpdateRequest
import app.network.api.ApiService
import app.onboarding.model.Location
import app.user.response.EditUserDetailsResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch

class LocationUpdateRepository {
    //SaveLocation
    fun sendLocationUpdate(locationUpdateRequest: LocationUpdateRequest) {
        CoroutineScope(IO).launch {
            // Status-code results fall through to the else branch and, like errors, change
            // nothing.
            when (val result = ApiService.updateLocation(locationUpdateRequest)) {
                is Result.Success<*> -> {
                    result as Result.Success<EditUserDetailsResponse>
                    // The event is logged only when data.success is true. The local user data
                    // below is also updated only when success is true.
                    if (result.data.success) {
                        ServiceLocator.appComponent.logEvent("location_update", null)
                    }

                    /** update user details */
                    val userData = ServiceLocator.sessionComponent.onboardingData
                    if (result.data.success && userData != null) {
                        // If the nested userData is null, these assignments are skipped, but the
                        // object is still written back below.
                        userData.userData?.location = Location(
                            locationUpdateRequest.location.coordinates,
                            locationUpdateRequest.location.type
                        )
                        userData.userData?.city = locationUpdateRequest.city
                        userData.userData?.country = locationUpdateRequest.country
                        userData.userData?.areaCode = locationUpdateRequest.areaCode
                        // The changed object is assigned back to the session component, so the
                        // update does not depend on onboardingData handing out a shared instance.
                        ServiceLocator.sessionComponent.onboardingData = userData
                    }
                }

                is Result.Error -> {
                    val error = result.error

                    if (error != null) {
                        // errors are ignored here
                    }
                }
                else -> {}
            }

        }
    }
}
