/*
 * Shows the signed-in user's followers and following in two tabs and refreshes the follow rows
 * stored on the device. onCreate reads the user from the session, shows a loading dialog and
 * observes the profile request. A successful GetFollowResponse is flattened into FollowersTable
 * rows and passed to saveFollowers. reloadFollowData observes the stored followers and following
 * lists and writes their counts into the tab titles and the session's userDetails. The pager
 * adapter and tab layout are wired last, opening on the tab passed as tab_position.
 */
package com.velvitix.android.view.activities.profile

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.follow.FollowersTable
import app.follow.GetFollowResponse
import app.ui.pager.FollowersFollowingAdapter
import app.viewmodel.ProfileViewModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.view.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_followers.*

class FollowersActivity : BaseActivity() {

    private val viewModel: ProfileViewModel by lazy { ViewModelProvider(this).get(ProfileViewModel::class.java) }
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followers)

        imageView_followActivity_back.setOnClickListener { onBackPressed() }

        textView_followActivity_userName.text =
            ServiceLocator.sessionComponent.onboardingData?.userData?.name ?: ""

        // If the extra is missing, tab 0 opens.
        val tabSelect = intent.getIntExtra("tab_position", 0)
        loadingDialog.showDialog(false)
        // Without onboarding data the request is made with an empty id.
        val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: ""
        viewModel.getUserProfile(userId).observe(this) {
            // The dialog is closed on every emission, whether it carries a response or an error.
            loadingDialog.dismissDialog()

            val response = it.response
            if (response != null) {
                reloadFollowData()
                // A non-null response is treated as a GetFollowResponse.
                val body = response as GetFollowResponse
                if (body.success) {
                    val followersTableList = arrayListOf<FollowersTable>()
                    // Followers and following go into one list. The _fr and _fg suffixes keep a
                    // user who is in both as two rows, e.g. id 42 becomes 42_fr and 42_fg, while
                    // picUserId keeps the bare id. A null userId gives the key "null_fr" but an
                    // empty picUserId.
                    body.followers?.forEach { follower ->
                        followersTableList.add(
                            FollowersTable(
                                userId = "${follower.userId}_fr",
                                picUserId = follower.userId.orEmpty(),
                                userName = follower.userName.orEmpty(),
                                isFollow = follower.isFollow
                            )
                        )
                    }

                    body.following?.forEach { following ->
                        followersTableList.add(
                            FollowersTable(
                                userId = "${following.userId}_fg",
                                picUserId = following.userId.orEmpty(),
                                userName = following.userName.orEmpty(),
                                isFollow = following.isFollow
                            )
                        )
                    }

                    // Only a successful body is saved; when success is false, the stored rows stay
                    // as they were.
                    viewModel.saveFollowers(followersTableList)
                }
            }
            it.error?.let { error ->
                reloadFollowData()
                // A generic message is used when the error has none.
                Toast.makeText(this, error.message ?: getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        }

        viewPager_followActivity_parentFrag.adapter = FollowersFollowingAdapter(this, supportFragmentManager)
        tabLayout_followActivity_tabselector.setupWithViewPager(viewPager_followActivity_parentFrag)
        // Set after the adapter is attached, so the index has pages to select.
        viewPager_followActivity_parentFrag.currentItem = tabSelect
    }

    private fun reloadFollowData() {
        // userDetails is read once here. Both observers change counts on this same object and
        // store it back into the session.
        val userDetails = ServiceLocator.sessionComponent.userDetails
        viewModel.getFollowers().observe(this) { follows ->
            val size = follows?.size ?: 0
            // The followers count is the size of every row returned, or 0 for a null list.
            tabLayout_followActivity_tabselector.getTabAt(0)?.text = "$size ${getString(R.string.followers)}"
            userDetails?.data?.followersCount = size
            ServiceLocator.sessionComponent.userDetails = userDetails
        }
        viewModel.getFollowing().observe(this) { follows ->
            val following = arrayListOf<FollowersTable>()
            // The following count keeps only rows whose isFollow is true, e.g. 5 rows with 3
            // flagged gives 3.
            follows?.forEach {
                if (it?.isFollow == true) {
                    following.add(it)
                }
            }
            val length = following.size
            tabLayout_followActivity_tabselector.getTabAt(1)?.text = "$length ${getString(R.string.following)}"
            ServiceLocator.sessionComponent.userDetails
            userDetails?.data?.followingCount = length
            ServiceLocator.sessionComponent.userDetails = userDetails
        }
    }
}
