/*
 * Shows either the users this person follows or their followers in one list, depending on the
 * "selected_title" argument, and lets a tapped row change follow state. In each mode a
 * FollowersAdapter gets a click callback. When the activity is online, the callback updates follow
 * status in the view model and local storage, sends a FollowRequest, and watches the result to
 * undo local changes on error. The list is refilled from view model LiveData observed with
 * viewLifecycleOwner. All views are looked up in onActivityCreated, so the layout inflated in
 * onCreateView must already exist.
 */
package app.ui.followers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.FollowersAdapter
import app.follow.FollowResponse
import app.follow.FollowRequest
import app.follow.FollowersTable
import app.res.id.ResourceIds
import app.viewmodel.ProfileViewModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.isOnline

class FollowersFragment : Fragment() {
    /**
     * Scoped to this fragment and created on first access, so the view model is built only when a
     * click or observer first needs it.
     */
    private val viewModel: ProfileViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }
    private val helper: LoadingDialog by lazy {
        // Built on first use; the non-null assertion throws if the fragment has no context at that
        // moment.
        LoadingDialog(this.context!!)
    }
    private var adapter: FollowersAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This id and the one looked up below are the same view, so the layout manager set here
        // also applies to the EmptyRecyclerView reference.
        val rv_follower = requireView().findViewById<RecyclerView>(ResourceIds.rv_list_following_followers)
        val llm = LinearLayoutManager(context)
        rv_follower.layoutManager = llm

        val recyclerView = requireView().findViewById<EmptyRecyclerView>(ResourceIds.rv_list_following_followers)
        val emptyView = requireView().findViewById<ConstraintLayout>(ResourceIds.layout_empty_followers)
        recyclerView.setEmptyView(emptyView)

        // Bundle.getInt returns 0 for a missing key, so side is null only when there are no
        // arguments at all; that case goes to the following list, while a missing key goes to the
        // followers list.
        val side = arguments?.getInt("selected_title")
        if (side == null || side != 0) {
            requireView().findViewById<TextView>(ResourceIds.tv_no_follower_text)
                .setText(getString(R.string.not_following_anyone))
            adapter = FollowersAdapter(
                    requireContext(),
                    arrayListOf(),
                    true
            ) { follower, feedId, dataUpload ->
                val activity = activity
                if (activity != null && activity.isOnline()) {
                    // Keeps the state before the tap so an error can restore it: a row with
                    // isFollow true is set to false locally, and set back to true if the request
                    // fails.
                    val wasFollow = follower.isFollow
                    viewModel.setFollowStatus(follower.picUserId, !wasFollow)
                    viewModel.setFollowInDb(follower.picUserId, !wasFollow)

                    // The sender name falls back to an empty string when the session has no
                    // onboarding user data.
                    val followRequest = FollowRequest(
                            follower.picUserId,
                            follower.userName,
                            ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.name ?: "",
                            feedId
                    )

                    // Each tap adds a new observer; tying it to viewLifecycleOwner removes it when
                    // the view is destroyed.
                    viewModel.sendFollowRequest(followRequest)
                            .observe(viewLifecycleOwner, { result ->
                                helper.dismissDialog()
                                val response = result.response
                                if (response != null) {
                                    // This is an unchecked cast, so a response of any other type
                                    // throws ClassCastException here.
                                    val apiResponse = response as FollowResponse
                                    if (apiResponse.success) {

                                    }
                                }
                                // Rolls back the status and the stored row to their state before
                                // the tap, undoing the change made before the request.
                                if (result.error != null) {
                                    viewModel.setFollowStatus(follower.picUserId, wasFollow)
                                    viewModel.setFollowInDb(follower.picUserId, wasFollow)
                                }
                            })
                }
            }
            requireView().findViewById<EmptyRecyclerView>(ResourceIds.rv_list_following_followers).adapter = adapter
            viewModel.getFollowing().observe(viewLifecycleOwner, { list ->
                val followUser = ArrayList(list!!.filterNotNull().filter { it.isFollow })
                adapter?.updateFollowers(followUser)
            })
        } else {
            requireView().findViewById<TextView>(ResourceIds.tv_no_follower_text)
                .setText(getString(R.string.no_followers_yet))
            adapter = FollowersAdapter(
                requireContext(),
                arrayListOf(),
                false
            ) { follower, feedId, dataUpload ->
                val activity = activity
                if (activity != null && activity.isOnline()) {

                    // In this mode the unfollow goes by userId, not picUserId, and changes no
                    // local status.
                    if (dataUpload) {
                        viewModel.unfollowUser(follower.userId)
                    } else {
                        if (!follower.isFollow) {
                            // A local row is written only for users not yet followed; its key is
                            // picUserId plus "_fg", so picUserId "42" gives "42_fg".
                            val followersTable = FollowersTable(
                                follower.picUserId + "_fg",
                                follower.picUserId,
                                follower.userName,
                                true
                            )
                            viewModel.setFollowStatus(follower.picUserId, !follower.isFollow)
                            viewModel.saveFollower(followersTable)
                        }
                    }
                    // The request is sent in both the unfollow and follow-back cases.
                    val followRequest = FollowRequest(
                            follower.picUserId,
                            follower.userName,
                            ServiceLocator.sessionComponent
                                    .onboardingData?.userData?.name ?: "",
                            feedId
                    )
                    viewModel.sendFollowRequest(followRequest)
                            .observe(viewLifecycleOwner, { result ->
                                helper.dismissDialog()
                                val response = result.response
                                if (response != null) {
                                    val apiResponse = response as FollowResponse
                                    if (apiResponse.success) {

                                    }
                                }
                                // A failed follow-back takes back the row and status saved above.
                                if (result.error != null && !dataUpload && !follower.isFollow) {
                                    viewModel.setFollowStatus(follower.picUserId, false)
                                    viewModel.setFollowInDb(follower.picUserId, false)
                                }
                            })
                }
            }
            requireView().findViewById<EmptyRecyclerView>(ResourceIds.rv_list_following_followers).adapter = adapter
            // Unlike the following list, followers are not filtered by isFollow, so users not
            // followed back stay listed.
            viewModel.getFollowers().observe(viewLifecycleOwner, { list ->
                adapter?.updateFollowers(ArrayList(list!!.filterNotNull()))
            })
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The views that onActivityCreated later finds through requireView() come from this
        // layout.
        return inflater.inflate(R.layout.fragment_followers, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
