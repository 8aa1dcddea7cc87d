/*
 * Runs feed-creation, feelings, ice-breaker and audio-upload network calls on background
 * coroutines. Each call's result comes back through a new MutableLiveData that the caller
 * observes. Every public method creates its LiveData, launches a coroutine on Dispatchers.IO and
 * returns the LiveData at once. Later it posts an ApiResponse holding the body, the error, or code
 * 430 for a status result. Creating a feed also writes to two Room DAOs taken lazily from
 * ServiceLocator. The feelings and ice-breaker calls save successful responses in the session
 * component.
 */
package app.repository

import androidx.lifecycle.MutableLiveData
import app.data.dao.ChatRoomDao
import app.data.dao.UserStatusDao
import app.feed.create.request.CreateFeedsRequest
import app.feed.list.FeedItem
import app.network.api.ApiService
import app.userfeeds.UserFeedsData
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.network.Result
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.GenderPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CreateFeedRepository {

    /**
     * The database is not reached until a DAO accessor is first called, which only happens inside
     * createFeedsApi.
     */
    private val feedDao by lazy { ServiceLocator.velvitixDb.chatRoomDao }
    private val userFeedsDao by lazy { ServiceLocator.velvitixDb.userStatusDao }

    fun createFeedsApi(createFeedsRequest: CreateFeedsRequest): MutableLiveData<ApiResponse> {
        val createdFeeds = MutableLiveData<ApiResponse>()
        // The scope is created here and not kept, so nothing in this class can cancel the
        // coroutine. postValue is used because the result arrives off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Any status result is reported as 430, whatever its real code. A status with a null
            // code, or an error with a null error, posts nothing and leaves the LiveData without a
            // value.
            when (val result = ApiService.createFeeds(createFeedsRequest)) {
                is Result.Success -> {
                    var createFeedsResponse = result.data
                    val feedData = createFeedsResponse.feedData
                    // Local writes happen only when the server reports success and returned feed
                    // data. The response is posted either way.
                    if (createFeedsResponse.success && feedData != null) {
                        // insert to db
                        convertToFeed(feedData)?.let {
                            requireUserFeedsDao().updateUserRecord(
                                it
                            )
                        }
                        // Decides whether the new post matches the user's current feed filter. A
                        // gender equal to GenderPreference.MALE.event with filter male = true
                        // inserts it. A filter with both male and female false counts as
                        // unfiltered and also inserts it. A female user with only male = true does
                        // not. A null feedFilterRequest makes every test false, so nothing is
                        // inserted.
                        var isFeed = false
                        if (ServiceLocator.sessionComponent.onboardingData?.userData?.gender.equals(GenderPreference.MALE.event) && ServiceLocator.sessionComponent.feedFilterRequest?.male == true) {
                            isFeed = true
                        } else if (ServiceLocator.sessionComponent.onboardingData?.userData?.gender.equals(GenderPreference.FEMALE.event) && ServiceLocator.sessionComponent.feedFilterRequest?.female == true) {
                            isFeed = true
                        } else if (ServiceLocator.sessionComponent.feedFilterRequest?.female == false && ServiceLocator.sessionComponent.feedFilterRequest?.male == false) {
                            isFeed = true
                        }

                        if (isFeed) {
                            // The creator flag is set before the insert so the stored row marks
                            // the post as the user's own.
                            feedData.creator = true
                            requireFeedDao().insertRoom(
                                feedData
                            )
                        }
                    }
                    // Posted even when success is false or feedData is null, so observers must
                    // check the response themselves.
                    createdFeeds.postValue(ApiResponse(createFeedsResponse, null))
                }
                is Result.StatusCode -> if (result.code != null) createdFeeds.postValue(
                    ApiResponse(
                        null, null, 430
                    )
                )
                is Result.Error -> if (result.error != null)
                    createdFeeds.postValue(ApiResponse(null, result.error))
            }

        }
        return createdFeeds
    }

    /**
     * Copies the feed fields in constructor order and forces isCreator to true. The last field is
     * the current time in whole seconds. For example, 1,700,000,000,123 ms gives 1,700,000,000.
     * Any exception while building the object yields null instead of propagating.
     */
    private fun convertToFeed(item: FeedItem): UserFeedsData? {
        try {
            return UserFeedsData(
                item.city,
                item.country,
                item.createdAt,
                item.distance,
                item.feedId,
                item.feedText,
                item.feedType,
                item.gender,
                item.hashtag,
                isCreator = true,
                item.profane,
                item.mediaData,
                item.name,
                item.profilePic,
                item.questionText,
                item.reportCount,
                item.unencryptedId,
                item.userId,
                item.userType,
                item.yob,
                item.liked,
                item.likeCount,
                item.commentCount,
                (System.currentTimeMillis() / 1000).toInt()
            )
        } catch (e: Exception) {
            // ignore
        }
        return null
    }

    fun getFeelingsFromApi(): MutableLiveData<ApiResponse> {
        val feelingApi = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // A missing token becomes an empty string, and the request is still sent.
            val token =  ServiceLocator.sessionComponent.authToken.orEmpty()
            when (val result = ApiService.getFeelings(token)) {
                is Result.Success -> {
                    var feelings = result.data
                    if (feelings.success) {
                        // Only a successful response replaces the cached session copy. The
                        // LiveData receives the response in both cases.
                        ServiceLocator.sessionComponent.setFeelingsResponse(feelings)
                    }
                    feelingApi.postValue(ApiResponse(feelings, null))
                }
                is Result.StatusCode -> if (result.code != null) feelingApi.postValue(
                    ApiResponse(
                        null, null, 430
                    )
                )
                is Result.Error -> if (result.error != null)
                    feelingApi.postValue(ApiResponse(null, result.error))
            }

        }
        return feelingApi
    }

    fun getIceBreakers(): MutableLiveData<ApiResponse> {
        val iceBreakers = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            val token =  ServiceLocator.sessionComponent.authToken.orEmpty()
            when (val result = ApiService.getIceBreakers(token)) {
                is Result.Success -> {
                    var iceData = result.data
                    if (iceData.success) {
                        // Same caching rule as the feelings call: the session is updated only on
                        // success.
                        ServiceLocator.sessionComponent.setIcebreakerResponse(iceData)
                    }
                    iceBreakers.postValue(ApiResponse(iceData, null))
                }
                is Result.StatusCode -> if (result.code != null) iceBreakers.postValue(
                    ApiResponse(
                        null, null, 430
                    )
                )
                is Result.Error -> if (result.error != null)
                    iceBreakers.postValue(ApiResponse(null, result.error))
            }
        }
        return iceBreakers
    }

    fun uploadAudio(
        url: String,
        fileName: RequestBody,
        audio: MultipartBody.Part,
    ): MutableLiveData<ApiResponse> {
        val uploadResult = MutableLiveData<ApiResponse>()
        CoroutineScope(Dispatchers.IO).launch {
            // The audio part goes through the image-upload endpoint to the given url. No session
            // or database state is touched.
            when (val result =
                ApiService.uploadImage(url, fileName, audio)) {
                is Result.Success -> {
                    var uploadResponse = result.data
                    uploadResult.postValue(ApiResponse(uploadResponse, null))
                }
                is Result.StatusCode -> if (result.code != null) uploadResult.postValue(
                    ApiResponse(
                        null, null, 430
                    )
                )
                is Result.Error -> if (result.error != null)
                    uploadResult.postValue(ApiResponse(null, result.error))
            }
        }
        return uploadResult
    }

    /**
     * The first call triggers the lazy lookup of the DAO from ServiceLocator.
     */
    private fun requireFeedDao(): ChatRoomDao {
        return feedDao
    }
    private fun requireUserFeedsDao(): UserStatusDao {
        return userFeedsDao
    }

}
