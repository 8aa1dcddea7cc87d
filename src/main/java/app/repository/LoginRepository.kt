/*
 * Runs the login, sign-up, account-conversion and image-upload network calls on background
 * coroutines and hands each result back through a fresh MutableLiveData that the caller observes.
 * Most methods follow one path: build a request, copy the session's deep-link ref id into it when
 * one is set, call ApiService, then on a usable success normalize the user details and persist
 * them with saveSignupResponse, usually followed by syncPendingToken. Each outcome is wrapped in
 * an ApiResponse carrying either data or an error. Each call launches in its own new
 * CoroutineScope that is not tied to any lifecycle, so the LiveData is filled some time after the
 * method returns.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.velvitix.android.BuildConfig
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator.appComponent
import com.velvitix.android.utils_new.linkWebUserWithPlayerId
import com.velvitix.android.utils_new.logApiFailures
import com.velvitix.android.utils_new.saveSignupResponse
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent
import com.velvitix.android.utils_new.syncPendingToken
import g.b.a.d.b.signup.SignupDeepLinkRequest
import app.signup.request.SignupRequest
import app.signup.response.SignupResponse
import app.login.check.CheckMobileLoginRequest
import app.net.user.ConvertUserRequest
import app.friends.deeplink.request.DeepLinkFriendsRequest
import app.friends.deeplink.request.Body
import app.network.api.ApiService
import logging.api.LogApiRequest
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds no state of its own; shared state lives in sessionComponent and appComponent, which
 * several methods read or update.
 */
class LoginRepository {

    /**
     * Returns at once; the LiveData later gets the server data or the error. A success with
     * success=false is still delivered as data after the failure is logged.
     */
    fun signUp(signupRequest: SignupRequest): MutableLiveData<ApiResponse> {
        val outcome = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.IO).launch {
            // The session ref id replaces the request's refId only when it is non-null; otherwise
            // the caller's value is kept.
            sessionComponent.refIdDeepLink?.let {
                signupRequest.refId = it
            }
            val response = ApiService.signUp(signupRequest)

            if (response is Result.Success) {
                // The success handling runs on Main and finishes before the postValue below, so
                // the response is already saved when observers receive it.
                withContext(Dispatchers.Main) {
                    response.data.run {
                        // Both checks must pass: a response with success=true but playerId "" or
                        // null takes the failure-logging branch instead.
                        if (success && !userDetails?.playerId.isNullOrEmpty()) {
                            if (isNewUser && userDetails?.isGameLinked == true) {
                                // The non-null assertion cannot fail here because the enclosing
                                // condition already required a non-empty playerId; the friends
                                // call runs without being awaited.
                                deepLinkFriends(userDetails?.playerId!!)
                            }
                            convertedUser = true
                            linkWebUserWithPlayerId()
                            authentication?.appName = "app"
                            // Null link and mobile-login flags are set to false before saving, so
                            // the stored response always holds explicit booleans.
                            if(userDetails?.isForcefullyLinked == null) userDetails?.isForcefullyLinked = false
                            if(userDetails?.isMobileLogin == null) userDetails?.isMobileLogin = false
                            saveSignupResponse(this)
                            syncPendingToken()
                        } else {
                            // The failure log pairs the request and response as JSON with the API
                            // path; responseTime is the current epoch millis at logging time, not
                            // a measured duration.
                            val request = Gson().toJson(signupRequest)
                            val api = "https://api.example/pro/login"
                            val signupresponse = Gson().toJson(this)
                            val responseTime = System.currentTimeMillis().toString()
                            logApiFailures(LogApiRequest(request, signupresponse, responseTime, api))
                        }
                    }

                }
                outcome.postValue(ApiResponse(response.data, null))
            }

            if (response is Result.Error) {
                // When the error object is null nothing is posted, and the observer never receives
                // a value.
                response.error?.let { outcome.postValue(ApiResponse(null, it)) }
            }
        }

        return outcome
    }

    /**
     * Same flow as signUp but for the deep-link sign-up request and endpoint, and it also logs a
     * "signin_phone" analytics event on a successful save.
     */
    fun signUpUserWithDeepLink(signupDeepLinkRequest: SignupDeepLinkRequest): MutableLiveData<ApiResponse> {
        val outcome = MutableLiveData<ApiResponse>()

        CoroutineScope(Dispatchers.IO).launch {
            sessionComponent.refIdDeepLink?.let {
                signupDeepLinkRequest.refId = it
            }
            val response = ApiService.signUpWithDeepLink(signupDeepLinkRequest)

            if (response is Result.Success) {
                withContext(Dispatchers.Main) {
                    response.data.run {
                        if (success && !userDetails?.playerId.isNullOrEmpty()) {
                            if (isNewUser && userDetails?.isGameLinked == true) {
                                deepLinkFriends(userDetails?.playerId!!)
                            }
                            convertedUser = true
                            linkWebUserWithPlayerId()
                            authentication?.appName = "app"
                            if(userDetails?.isForcefullyLinked == null) userDetails?.isForcefullyLinked = false
                            if(userDetails?.isMobileLogin == null) userDetails?.isMobileLogin = false
                            appComponent.logEvent("signin_phone", null)
                            saveSignupResponse(this)
                            syncPendingToken()
                        } else {
                            val request = Gson().toJson(signupDeepLinkRequest)
                            val api = "https://api.example/pro/loginapp"
                            val signupresponse = Gson().toJson(this)
                            val responseTime = System.currentTimeMillis().toString()
                            logApiFailures(LogApiRequest(request, signupresponse, responseTime, api))
                        }
                    }
                }
                outcome.postValue(ApiResponse(response.data, null))
            }

            if (response is Result.Error) {
                response.error?.let { outcome.postValue(ApiResponse(null, it)) }
            }
        }

        return outcome
    }

    /**
     * Starts the friends deep-link call for the given player id and returns its Job; the callers
     * in this class do not wait on it or act on its result.
     */
    private fun deepLinkFriends(playerId: String) = CoroutineScope(Dispatchers.IO).launch {
        val deepLinkFriends =
            DeepLinkFriendsRequest(body = Body(playerId))
        withContext(Dispatchers.Main) {
            val response = ApiService.deepLinkFriends(deepLinkFriends)

            if (response is Result.Success) {
                response.data.run {}
            }

            if (response is Result.Error) {
                response.error?.run { }
            }
        }
    }

    /**
     * Checks a phone number with the server and, when the answer has a non-empty player id and
     * success, saves it like a sign-up. The third request field depends on the build flavor:
     * "velvitix" sends "VELVITIX", any other flavor sends "NEARGROUP".
     */
    fun checkUserAlreadyExists(phoneNumber: String): MutableLiveData<ApiResponse> {
        val outcome = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val checkLoginRequest =
                CheckMobileLoginRequest(
                    phoneNumber,
                    "android",
                    if (BuildConfig.FLAVOR == "velvitix") "VELVITIX" else "NEARGROUP"
                )

            sessionComponent.refIdDeepLink?.let {
                checkLoginRequest.refId = it
            }

            // The session language is sent as the request locale.
            checkLoginRequest.locale = sessionComponent.language

            val response = ApiService.checkMobileLogin(checkLoginRequest)

            if (response is Result.Success) {
                withContext(Dispatchers.Main) {
                    response.data.run {
                        userDetails?.run {
                            // The save only happens when userDetails and playerId are both
                            // non-null; otherwise the response is still delivered below without
                            // being persisted.
                            playerId?.let { playerId ->
                                if (success && playerId.isNotEmpty()) {
                                    if (isNewUser && isGameLinked == true)
                                        deepLinkFriends(playerId)
                                    authentication?.appName = "app"
                                    if(isForcefullyLinked == null) isForcefullyLinked = false
                                    if(isMobileLogin == null) isMobileLogin = false
                                    // The whole response is saved, not the userDetails receiver of
                                    // the surrounding run block.
                                    saveSignupResponse(response.data)
                                    syncPendingToken()
                                }
                            }
                        }
                    }
                    // Set with value on Main rather than postValue, so observers see it in the
                    // same order as the main-thread work above.
                    outcome.value = ApiResponse(response.data, null)
                }

            }

            if (response is Result.Error) {
                response.error?.run {
                    withContext(Dispatchers.Main) {
                        outcome.value = ApiResponse(null, this@run)
                    }
                }
            }
        }


        return outcome
    }

    /**
     * Host variant of the phone check: it sets checkUser=true, uses a different endpoint, and
     * persists only for existing users (isNewUser false).
     */
    fun checkHostUserAlreadyExists(phoneNumber: String): MutableLiveData<ApiResponse> {
        val outcome = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val checkLoginRequest =
                CheckMobileLoginRequest(
                    phoneNumber,
                    "android",
                    if (BuildConfig.FLAVOR == "velvitix") "VELVITIX" else "NEARGROUP"
                )

            sessionComponent.refIdDeepLink?.let {
                checkLoginRequest.refId = it
            }

            checkLoginRequest.locale = sessionComponent.language
            checkLoginRequest.checkUser = true

            val response = ApiService.checkHostMobileLoginApi(checkLoginRequest)

            if (response is Result.Success) {
                withContext(Dispatchers.Main) {
                    response.data.run {
                        userDetails?.run {
                            if (success && !isNewUser) {
                                if(isMobileLogin == null) isMobileLogin = false
                                // A null isHost leaves the session's current host flag unchanged.
                                isHost?.run { sessionComponent.isHost = this }
                                saveSignupResponse(response.data)
                                syncPendingToken()
                            }
                        }
                        // Delivered whether or not the save above ran.
                        outcome.value = ApiResponse(this, null)
                    }

                }

            }

            if (response is Result.Error) {
                response.error?.run {
                    withContext(Dispatchers.Main) {
                        outcome.value = ApiResponse(null, this@run)
                    }
                }
            }
        }


        return outcome
    }

    /**
     * Sends the account-conversion request for the signed-up player and saves the converted
     * response on success, logging "user_converted" or "user_conversion_fail".
     */
    fun convertUser(
        signupResponse: SignupResponse,
        emailId: String?,
        profilePic: String?
    ): MutableLiveData<ApiResponse> {
        val outcome = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // Picks the profile picture in order: the argument, then the one in the stored
            // response, then "". For example, a null argument with a stored "a.jpg" sends "a.jpg".
            val profilePic = profilePic ?: signupResponse.userDetails?.profilePic ?: ""
            // A missing player id is sent as an empty string rather than failing.
            val playerId = signupResponse.userDetails?.playerId ?: ""
            val request = ConvertUserRequest(playerId, profilePic, emailId)
            val response = ApiService.convertUser(request)

            if (response is Result.Success) {
                response.data.run {
                    // The receiver here may be null, hence the this?. checks. Unlike sign-up, an
                    // empty playerId counts as success as long as it is not null.
                    userDetails.run {
                        if (success && this?.playerId != null) {
                            appComponent.logEvent("user_converted", null)
                            authentication?.appName = "app"
                            if(this?.isForcefullyLinked == null) this?.isForcefullyLinked = false
                            if(this?.isMobileLogin == null) this?.isMobileLogin = false
                            convertedUser = true
                            // No pending-token sync follows this save.
                            saveSignupResponse(response.data)
                        } else appComponent.logEvent("user_conversion_fail", null)

                    }
                    outcome.postValue(ApiResponse(response.data, null))
                }
            }

            // A status-code result is passed on as the third ApiResponse field, with both data and
            // error null.
            if (response is Result.StatusCode) {
                response.code?.run {
                    outcome.postValue(ApiResponse(null, null, this))
                }
            }

            if (response is Result.Error) {
                response.error?.run {
                    outcome.postValue(ApiResponse(null, this))
                    // The failure event is logged only when an error object exists.
                    appComponent.logEvent("user_conversion_fail", null)
                }
            }
        }

        return outcome
    }

    /**
     * Uploads an optional file as multipart form data to the media endpoint and returns the raw
     * response data or the error.
     */
    fun uploadImage(file: File?, fileName: String): MutableLiveData<ApiResponse> {
        val outcome = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            var body: MultipartBody.Part? = null
            var requestFile: RequestBody? = null
            // With a null file, the file part stays null and the request carries only the two text
            // fields.
            if (file != null) {
                requestFile =
                    RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)

            }
            if (requestFile != null && file != null) {
                body = MultipartBody.Part.createFormData("file", file.name, requestFile)
            }
            // The name field is always the fixed "ng-image", while fileName is sent in the type
            // field.
            val name = RequestBody.create(MultipartBody.FORM, "ng-image")
            val type = RequestBody.create(MultipartBody.FORM, fileName)

            val response = ApiService.uploadProfileImage("https://media.example/fileUpload", name, type, body)

            // The Error and Success branches are mutually exclusive, so their order does not
            // affect the result; both set the value on Main.
            if (response is Result.Error) {
                response.error?.run {
                    withContext(Dispatchers.Main) {
                        outcome.value = ApiResponse(null, this@run)
                    }
                }
            }

            if (response is Result.Success) {
                response.data.run {
                    withContext(Dispatchers.Main) {
                        outcome.value = ApiResponse(this@run, null)
                    }
                }
            }
        }
        return outcome
    }
}
