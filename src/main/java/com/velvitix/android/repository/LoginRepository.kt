/*
 * Wraps the login-related backend calls (sign-up, deep-link sign-up, mobile login check, profile
 * image upload, old-user conversion and friend linking). Each public method returns a fresh
 * MutableLiveData at once, then fills it later from a coroutine on a new IO scope. That coroutine
 * calls a suspend data-source function, casts the success data to a concrete response type, and
 * posts an ApiResponse carrying either the data or the error. The three login paths share a
 * sequence that runs before posting: check success and a non-empty playerId, start friend linking
 * for new game-linked users, set appName, default the nullable flags to false, and persist through
 * saveNewUserDetails. Callers must observe the returned LiveData, and nothing is posted when the
 * result is an error whose error field is null.
 */
package com.velvitix.android.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.velvitix.android.DataModels.CheckMobileLogin.Request.CheckMobileLoginRequest
import com.velvitix.android.DataModels.ConvertUser.Request.ConvertUserRequest
import com.velvitix.android.DataModels.DeepLinkFriends.Request.Body
import com.velvitix.android.DataModels.DeepLinkFriends.Request.DeepLinkFriendsRequest
import com.velvitix.android.DataModels.DeepLinkFriends.Response.DeepLinkFriendsResponse
import com.velvitix.android.DataModels.LogApi.Request.LogApiRequest
import com.velvitix.android.DataModels.SignUp.Request.SignupRequest
import com.velvitix.android.DataModels.SignUp.Response.SignupResponse
import com.velvitix.android.DataModels.SignUp.Response.SignupResponseNew
import com.velvitix.android.DataModels.UploadProfileImage.Response.UploadProfileImageResponse
import com.velvitix.android.DataSources.checkMobileLogin
import com.velvitix.android.DataSources.convertUser
import com.velvitix.android.DataSources.deepLinkWithFriends
import com.velvitix.android.DataSources.signUpUser
import com.velvitix.android.DataSources.signupUserDeepLink
import com.velvitix.android.DataSources.uploadProfileImage
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Network.Result
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.linkWebUserWithPlayerId
import com.velvitix.android.Utils.logApiFailures
import com.velvitix.android.Utils.saveNewUserDetails
import com.velvitix.android.Utils.sendFcmTokenToBackend
import com.velvitix.android.data.remote.signupDeeplink.request.SignupDeepLinkRequest
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds no fields, so calls share no state here and can run concurrently.
 */
class LoginRepository {

    /**
     * The caller receives the LiveData before any network work starts. withContext suspends until
     * the main-thread block finishes, so saving completes before the value is posted.
     */
    fun signUp(signupRequest: SignupRequest): MutableLiveData<ApiResponse> {
        val resultLiveData = MutableLiveData<ApiResponse>()
        // Each call builds its own scope that nothing holds or cancels, so the request keeps
        // running even if the observer is gone.
        CoroutineScope(Dispatchers.IO).launch {

            val result = signUpUser(signupRequest)
            if (result is Result.Success) {

                // The cast relies on signUpUser yielding a SignupResponseNew whenever it reports
                // success.
                val srn = result.data as SignupResponseNew

                withContext(Dispatchers.Main) {
                    // Because of the safe call, a missing userDetails counts as an empty playerId.
                    // For example, success=true with userDetails=null takes the logging branch,
                    // and no user details are saved.
                    if (!srn.success || srn.userDetails?.playerId.isNullOrEmpty()) {
                        val requestString = Gson().toJson(signupRequest)
                        val responseString = Gson().toJson(srn)
                        // Epoch milliseconds, stored as text, are recorded with the serialized
                        // request and response.
                        val timestamp = System.currentTimeMillis().toString()
                        logApiFailures(
                            LogApiRequest(
                                requestString,
                                responseString,
                                timestamp,
                                "https://api.example/pro/login"
                            )
                        )
                    } else {

                        /*deep link only new user*/
                        if (srn.isNewUser) {
                            if (srn.userDetails?.isGameLinked == true) {
                                // The non-null assertion cannot throw here, because the else
                                // branch is reached only when playerId is non-empty. The returned
                                // Job is not awaited, so friend linking runs alongside the steps
                                // below.
                                deepLinkFriends(srn.userDetails.playerId!!)
                            }
                        }
                        // Set before saveNewUserDetails, so the persisted record carries the
                        // converted flag.
                        srn.converted_user = true


                        linkWebUserWithPlayerId()
                        sendFcmTokenToBackend()
                        srn.authentication.appName = "app"
                        // Nullable flags are turned into an explicit false before saving, so
                        // stored details never keep null for these two fields.
                        if (srn.userDetails?.isForcefullyLinked == null) {
                            srn.userDetails?.isForcefullyLinked = false /*if login is forceful or normal*/
                        }
                        if (srn.userDetails?.isMobileLogin == null) {
                            srn.userDetails?.isMobileLogin = false
                        }

                        saveNewUserDetails(srn)
                    }
                }
                // Posted on both branches, so observers must check srn.success themselves rather
                // than treat any data as a successful login.
                resultLiveData.postValue(ApiResponse(data = srn, error = null))
            }
            // An Error with a null error posts nothing, and the observer then never receives a
            // value.
            if (result is Result.Error && result.error != null) {
                resultLiveData.postValue(ApiResponse(data = null, error = result.error))
            }
        }
        return resultLiveData
    }

    /**
     * Follows the same flow as signUp with a deep-link request body. On the success branch it also
     * logs the signin_phone analytics event just before saving.
     */
    fun signUpUserWithDeepLink(signupDeepLinkRequest: SignupDeepLinkRequest): MutableLiveData<ApiResponse> {
        val resultLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {

            val result = signupUserDeepLink(signupDeepLinkRequest)
            if (result is Result.Success) {

                val srn = result.data as SignupResponseNew

                withContext(Dispatchers.Main) {

                    if (!srn.success || srn.userDetails?.playerId.isNullOrEmpty()) {
                        val requestString = Gson().toJson(signupDeepLinkRequest)
                        val responseString = Gson().toJson(srn)
                        val timestamp = System.currentTimeMillis().toString()
                        logApiFailures(
                            LogApiRequest(
                                requestString,
                                responseString,
                                timestamp,
                                "https://api.example/pro/loginapp"
                            )
                        )
                    } else {

                        /*deep link friends of new users*/
                        if (srn.isNewUser == true) {
                            if (srn.userDetails?.isGameLinked == true) {
                                deepLinkFriends(srn.userDetails.playerId!!)
                            }
                        }

                        srn.converted_user = true
                        linkWebUserWithPlayerId()
                        sendFcmTokenToBackend()
                        srn.authentication.appName = "app"
                        if (srn.userDetails?.isForcefullyLinked == null) {
                            srn.userDetails?.isForcefullyLinked = false /*if login is forceful or normal*/
                        }
                        if (srn.userDetails?.isMobileLogin == null) {
                            srn.userDetails?.isMobileLogin = false
                        }

                        // Logged only on the success branch, so failed or playerId-less responses
                        // produce no event.
                        analytics.logAnalyticsEvent("signin_phone", null)

                        saveNewUserDetails(srn)
                    }
                }
                resultLiveData.postValue(ApiResponse(data = srn, error = null))
            }
            if (result is Result.Error && result.error != null) {
                resultLiveData.postValue(ApiResponse(data = null, error = result.error))
            }
        }
        return resultLiveData
    }

    /**
     * Sends phoneNumber unchanged in the mobile_hash field with a fixed android device type.
     * Unlike the sign-up paths, it does no failure logging and does not call
     * linkWebUserWithPlayerId or set converted_user.
     */
    fun checkUserAlreadyExists(phoneNumber: String): MutableLiveData<ApiResponse> {
        val resultLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {

            val checkMobileLoginRequest = CheckMobileLoginRequest(
                mobile_hash = phoneNumber,
                device_type = "android"
            )

            val result = checkMobileLogin(checkMobileLoginRequest)
            if (result is Result.Success) {

                val srn = result.data as SignupResponseNew
                withContext(Dispatchers.Main) {
                    if (srn.success && !srn.userDetails?.playerId.isNullOrEmpty()) {
                        // The FCM token is sent before the friend-link and save steps, and only
                        // for a successful response with a playerId.
                        sendFcmTokenToBackend()
                        if (srn.isNewUser == true) {
                            if (srn.userDetails?.isGameLinked == true) {
                                // The enclosing condition already established that playerId is
                                // non-empty, so it is passed without an assertion.
                                deepLinkFriends(srn.userDetails.playerId)
                            }
                        }
                        srn.authentication.appName = "app"
                        if (srn.userDetails?.isForcefullyLinked == null) {
                            srn.userDetails?.isForcefullyLinked = false /*if login is forceful or normal*/
                        }
                        if (srn.userDetails?.isMobileLogin == null) {
                            srn.userDetails?.isMobileLogin = false
                        }
                        saveNewUserDetails(srn)
                    }
                    // Posted whatever the success check found, so the observer decides whether the
                    // account exists.
                    resultLiveData.postValue(ApiResponse(data = srn, error = null))
                }
            }
            if (result is Result.Error && result.error != null) {
                withContext(Dispatchers.Main) {
                    resultLiveData.postValue(ApiResponse(data = null, error = result.error))
                }
            }
        }
        return resultLiveData
    }

    /**
     * Builds a multipart request from three parts: the file, a fixed directory value and the
     * caller's fileName. The result is posted from the main dispatcher in both the error and
     * success cases.
     */
    fun uploadImage(imageFile: File, fileName: String): MutableLiveData<ApiResponse> {

        val resultLiveData = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {

            // asRequestBody reads the file when the request body is written, so the file must
            // still exist at that point.
            val requestFile = imageFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())

            // The form field is named file and carries the file's own name. The fileName argument
            // travels as a separate part.
            val body =
                MultipartBody.Part.createFormData("file", imageFile.name, requestFile)
            val dir = "ng-image".toRequestBody(MultipartBody.FORM)
            val filename = fileName.toRequestBody(MultipartBody.FORM)

            val result = uploadProfileImage(
                "https://upload.example/fileUpload",
                dir,
                filename,
                body
            )
            if (result is Result.Error && result.error != null) {

                withContext(Dispatchers.Main) {
                    resultLiveData.postValue(ApiResponse(data = null, error = result.error))
                }
            }
            if (result is Result.Success) {

                val uploadProfileImageResponse = result.data as UploadProfileImageResponse
                withContext(Dispatchers.Main) {
                    resultLiveData.postValue(ApiResponse(data = uploadProfileImageResponse, error = null))
                }
            }
        }
        return resultLiveData
    }

    /**
     * The expression body hands back the LiveData right away, while also launches the conversion
     * in the background.
     */
    fun convertOldUser(
        signupResponse: SignupResponse,
        email: String?,
        pictureUrl: String?
    ): MutableLiveData<ApiResponse> = MutableLiveData<ApiResponse>().also { resultLiveData ->

        CoroutineScope(Dispatchers.IO).launch {

            // Precedence is the explicit pictureUrl, then the stored profile picture, then an
            // empty string. For example, with pictureUrl=null and a stored profilePic of "a.png",
            // the request carries "a.png".
            val profilePic = pictureUrl ?: signupResponse.userDetails?.profilePic ?: ""

            // The email argument fills the name field. The player id falls back to an empty string
            // when the stored response has none.
            val convertUserRequest = ConvertUserRequest(
                player_id = signupResponse.userDetails?.playerId ?: "",
                profile_pic = profilePic,
                name = email
            )

            val result = convertUser(convertUserRequest)
            if (result is Result.Success) {

                val data = result.data as SignupResponseNew

                // Unlike the sign-up paths, there is no switch to the main dispatcher, so
                // saveNewUserDetails and the analytics calls run on the IO thread.
                if (!data.success || data.userDetails == null || data.userDetails.playerId == null) {

                    analytics.logAnalyticsEvent("user_conversion_fail", null)

                } else {
                    analytics.logAnalyticsEvent("user_converted", null)

                    data.authentication.appName = "app"
                    if (data.userDetails.isForcefullyLinked == null) {
                        data.userDetails.isForcefullyLinked = false
                    }
                    if (data.userDetails.isMobileLogin == null) {
                        data.userDetails.isMobileLogin = false
                    }

                    data.converted_user = true
                    saveNewUserDetails(data)
                }
                // Posted even when conversion failed, so observers must inspect data.success.
                resultLiveData.postValue(ApiResponse(data = data, error = null))
            }
            if (result is Result.Error && result.error != null) {

                resultLiveData.postValue(ApiResponse(data = null, error = result.error))

                // An error result is posted first and then reported as user_conversion_fail, the
                // same event used for an unsuccessful response.
                analytics.logAnalyticsEvent("user_conversion_fail", null)
            }
        }
    }

    /**
     * Called from the login paths with a non-empty playerId, and its returned Job is never awaited
     * there. No value from the call reaches any LiveData, so only the request's effect on the
     * backend matters, and the Job completes once that call returns.
     */
    internal fun deepLinkFriends(playerId: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {

            val deepLinkFriendsRequest = DeepLinkFriendsRequest(Body(playerId))

            //deep link friends
            withContext(Dispatchers.Main) {
                val result = deepLinkWithFriends(deepLinkFriendsRequest)
                if (result is Result.Success) {

                    val deepLinkFriendsResponse = result.data as DeepLinkFriendsResponse
                }
                if (result is Result.Error && result.error != null) {
                }
            }
        }
    }

}
