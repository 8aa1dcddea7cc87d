/*
 * Shows the user's notifications in a swipe-to-refresh list and routes taps by notification type:
 * story items open comments, unfollowed follow items send a follow request, and request items hand
 * control back through the session and close the screen. A follow is applied at once to both view
 * models, then rolled back if the server reports an error or no success. The list is filled only
 * by the searchResults observer, which also stops the refresh spinner, and a progress dialog
 * tracks the startLoading flag.
 */
package com.velvitix.android.view.activities.profile

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.res.id.ResourceIds
import app.follow.FollowRequest
import app.follow.FollowResponse
import app.feed.adapter.NotificationAdapter
import app.viewmodel.FeedsViewModel
import app.viewmodel.ProfileViewModel
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getCountryOfUser
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.view.activities.BaseActivity
import com.velvitix.android.view.activities.CommentsActivity
import java.util.Locale

class NotificationActivity : BaseActivity() {

    private val notificationsViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    private val followViewModel by lazy {
        ViewModelProvider(this).get(FeedsViewModel::class.java)
    }

    private val progressDialog by lazy{
        LoadingDialog(this)
    }

    private lateinit var notificationsAdapter: NotificationAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification)

        findViewById<AppCompatImageView>(ResourceIds.imageView_notificationActivity_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_notifications).setEmptyView(findViewById<ConstraintLayout>(ResourceIds.layout_empty_notifications))

        findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_notifications).layoutManager = LinearLayoutManager(this)
        // The callback compares the tapped type with each enum value's event; a type matching none
        // of the three does nothing.
        notificationsAdapter = NotificationAdapter(this) { item, notificationType ->
            if(notificationType == NotificationAdapter.NotificationType.STORY.event){
                // Clears any cached user details and stores the item's matchId in the session as
                // well as in the "feed_id" extra before opening comments.
                ServiceLocator.sessionComponent.userDetails = null
                ServiceLocator.sessionComponent.feedId = item.matchId
                startActivity(Intent(this, CommentsActivity::class.java).putExtra("feed_id",item.matchId))
            }
            else if(notificationType == NotificationAdapter.NotificationType.FOLLOW.event){
                // Only unfollowed items act; inside this branch isFollow is false, so the request
                // is always sent as "follow".
                if(!item.isFollow) {
                    val followType = if (item.isFollow) "unfollow" else "follow"
                    if (isOnline()) {
                        // Keeps the old state so a failed call can restore both view models to it.
                        val wasFollowing = item.isFollow
                        // The update is applied before the network call, and a null matchId
                        // becomes an empty string.
                        notificationsViewModel.updateFollow(!item.isFollow, item.matchId ?: "")

                        followViewModel.setFollowStatus(item.matchId?:"", !item.isFollow)
                        notificationsViewModel.sendFollowRequest(
                            FollowRequest(
                                item.matchId ?: "",
                                "",
                                ServiceLocator.sessionComponent.onboardingData?.userData?.name ?: "",
                                followType)
                        ).observe(this, object :Observer<ApiResponse>{
                            override fun onChanged(responseData: ApiResponse) {
                                // The dialog is dismissed on every response, whether it succeeded
                                // or not.
                                progressDialog.dismissDialog()
                                // Counts as success only when a response exists and its success
                                // flag is true; a missing response or a null flag is failure.
                                val succeeded = responseData.response?.let { response ->
                                    (response as FollowResponse).success
                                } == true
                                // Example: isFollow false becomes true at once; if the call fails,
                                // both view models get false again and a toast is shown.
                                if (responseData.error != null || !succeeded) {
                                    notificationsViewModel.updateFollow(wasFollowing, item.matchId ?: "")
                                    followViewModel.setFollowStatus(item.matchId ?: "", wasFollowing)
                                    Toast.makeText(this@NotificationActivity, "Could not update follow status", Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    }
                }
            }
            else if(notificationType == NotificationAdapter.NotificationType.REQUEST.event){
                // Stores the item's matchId in the session and closes the screen.
                ServiceLocator.sessionComponent.setFromNotification(item.matchId)
                finish()
            }
        }

        findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_notifications).adapter = notificationsAdapter

        // Uppercasing with Locale.ENGLISH keeps the country code the same whatever the device
        // language.
        notificationsViewModel.loadNotifications(getCountryOfUser().uppercase(
            Locale.ENGLISH))

        // The follow cache is cleared only when a connection exists.
        if(isOnline()){
            notificationsViewModel.clearFollowCache()
        }
        // Every emission both stops the refresh spinner and replaces the adapter's list.
        notificationsViewModel.searchResults.observe(this, Observer {
            findViewById<SwipeRefreshLayout>(ResourceIds.refresh_notifications).isRefreshing = false

            notificationsAdapter.submitList(it)
        })

        notificationsViewModel.startLoading.observe(this, Observer {
            if(it){
                progressDialog.showDialog(true)
            }
            else{
                progressDialog.dismissDialog()
            }
        })

        findViewById<SwipeRefreshLayout>(ResourceIds.refresh_notifications).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Online, the spinner stays until searchResults next emits; offline it is stopped
                // at once, since nothing is reloaded.
                if(this@NotificationActivity.isOnline()){
                    notificationsViewModel.clearFollowCache()
                }
                else{
                    findViewById<SwipeRefreshLayout>(ResourceIds.refresh_notifications).isRefreshing = false
                }
            }
        })
    }
}
