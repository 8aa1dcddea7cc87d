/*
 * Hosts a tabbed screen for creating a feed and posts a "feeling" feed built from selections that
 * FeelingsFeedFrag holds as shared state. onViewCreated wires the view pager to the tabs and shows
 * the post button only away from the first page. Tapping post checks the shared feelings state,
 * shows a dialog, builds a CreateFeedsRequest and observes the view model's LiveData, which hands
 * each emission to handleResponse. handleResponse hides the dialog, then closes the screen on
 * success or shows a premium prompt, a block screen or an error snackbar. Pausing logs a dismissal
 * and hides the keyboard.
 */
package com.velvitix.android.view.fragments.feeds

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velvitix.android.R
import com.velvitix.android.Adapters.viewpagerAdapter.CreateFeedParentViewPagerAdapter
import com.velvitix.android.Network.ApiResponse
import com.velvitix.android.Utils.CustomDialog
import com.velvitix.android.Utils.Enum.FeedTypeEnum
import com.velvitix.android.Utils.Enum.GenderTypes
import com.velvitix.android.Utils.NonSwipeableViewPager
import com.velvitix.android.Utils.analytics
import com.velvitix.android.Utils.changeFragment
import com.velvitix.android.Utils.hideKeyBoardFromFragment
import com.velvitix.android.Utils.increaseUserEventCount
import com.velvitix.android.Utils.selectBottomNav
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.showPremiumDialog
import com.velvitix.android.Utils.showSnackbar
import com.velvitix.android.data.remote.feed.createFeeds.request.CreateFeedsRequest
import com.velvitix.android.data.remote.feed.createFeeds.request.MediaData
import com.velvitix.android.data.remote.feed.createFeeds.response.CreateFeedsResponse
import com.velvitix.android.view.activities.BillingActivity
import com.velvitix.android.view.fragments.user_block.UserBlockedFrag
import com.velvitix.android.viewModel.CreateFeedsViewModel

class CreateFeedParentFrag : Fragment() {

    /**
     * The adapter uses childFragmentManager, so the page fragments are nested under this fragment.
     * It is built lazily on its first access in onViewCreated.
     */
    private val viewPagerAdapter by lazy { CreateFeedParentViewPagerAdapter(context, childFragmentManager) }

    private val createFeedViewModel by lazy { CreateFeedsViewModel() }

    /**
     * context!! throws if this is first read while detached; its first read is in the post click
     * handler, while the view is live.
     */
    private val customDialog by lazy { CustomDialog(context!!) }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_feed_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        analytics.logAnalyticsEvent("switch_to_create_feed", null)



        //setting the view pager
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager_createFeedParentFrag_viewPager).adapter = viewPagerAdapter

        // setupWithViewPager fills the tabs from the adapter's page titles and keeps tab selection
        // and pager position in step.
        requireView().findViewById<TabLayout>(R.id.tabLayout_createFeedParentFrag_tab).setupWithViewPager(
                requireView().findViewById(R.id.viewPager_createFeedParentFrag_viewPager)
        )

        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager_createFeedParentFrag_viewPager).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Position 0 hides the post button and any other page shows it. onPageSelected
                // does not fire for the page shown at start, so the first page relies on the
                // button's visibility set in the layout.
                requireView().findViewById<TextView>(R.id.textView_createFeedParentFrag_post).visibility = if (position == 0) View.GONE else View.VISIBLE
            }

        })


        requireView().findViewById<ImageView>(R.id.imageView_createFeedParentFrag_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.onBackPressed()
            }

        })


        requireView().findViewById<TextView>(R.id.textView_createFeedParentFrag_post).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Posting is blocked unless a feeling position and a colour are chosen and the
                // text has at least one non-whitespace character.
                if ((FeelingsFeedFrag.selectedFeelingsPosition == null) ||
                        (FeelingsFeedFrag.selectedColor == null) ||
                        (FeelingsFeedFrag.feelingsText.isNullOrEmpty()) ||
                        FeelingsFeedFrag.feelingsText.isNullOrBlank()
                ) {
                    showSnackbar(requireView().findViewById(R.id.coordinatorLayout_createFeedParentFrag_parent), context?.getString(R.string.select_feelings)!!, -1)
                } else {
                    customDialog.showDialog(false)

                    // The feeling name at the selected index, prefixed with '#', fills both the
                    // first and fourth arguments. For a feelings list of ["happy", "sad"] and
                    // position 1, both become "#sad". The colour fallback applies only if the
                    // colour is null, which the check above already excludes.
                    val request = CreateFeedsRequest(
                            "#${sessionManager.getFeelingsResponse?.data?.feelings?.get(FeelingsFeedFrag.selectedFeelingsPosition ?: 0)}",
                            FeelingsFeedFrag.feelingsText?.trim() ?: "",
                            FeedTypeEnum.FEELING.event,
                            "#${sessionManager.getFeelingsResponse?.data?.feelings?.get(FeelingsFeedFrag.selectedFeelingsPosition ?: 0)}",
                            MediaData(FeelingsFeedFrag.selectedColor ?: "#FFB45A")
                    )


                    // Each tap calls createStories again and adds a new observer on the returned
                    // LiveData, bound to this fragment's lifecycle.
                    createFeedViewModel.createStories(request)
                            .observe(this@CreateFeedParentFrag, object : Observer<ApiResponse> {
                                override fun onChanged(response: ApiResponse?) {
                                    handleResponse(response!!)
                                }

                            })
                }

            }

        })

    }


    private fun handleResponse(apiResponse: ApiResponse) {
        // The dialog is hidden first, so every outcome below clears the loading state.
        customDialog.hideDialog()
        apiResponse.response?.let {
            // The cast expects the payload to be a CreateFeedsResponse; any other type throws
            // ClassCastException.
            val response = it as CreateFeedsResponse
            if (response.success) {
                // On success the user event count is raised and a snackbar shows the server
                // message, or a default text when the message is null. The screen is then closed
                // through the back action.
                increaseUserEventCount()
                analytics.logAnalyticsEvent("create_feed", null)
                showSnackbar(
                        requireView().findViewById(R.id.coordinatorLayout_createFeedParentFrag_parent),
                        response.message ?: getString(R.string.story_created_successful),
                        -1
                )

                activity?.onBackPressed()

            } else {
                // timeLeft is checked before blockStatus, so a response carrying both shows only
                // the premium prompt.
                if (response.timeLeft != null) {
                    context?.let {
                        showPremiumDialog(it, getPremiumText(), response.timeLeft) {
                            // Tapping the prompt's action logs the purchase click and opens
                            // BillingActivity.
                            analytics.logAnalyticsEvent("click_buy_premium_create_story", null)
                            activity?.startActivity(Intent(activity, BillingActivity::class.java))
                        }
                    }
                } else if (response.blockStatus != null) {
                    val fragment = UserBlockedFrag()

                    val bundle = Bundle()
                    // blockStatus is passed to UserBlockedFrag under the key "block_type". The
                    // fragment is then handed to changeFragment on the activity's fragment manager
                    // with the main activity's container id.
                    bundle.putString("block_type", response.blockStatus)
                    fragment.arguments = bundle

                    activity?.supportFragmentManager?.changeFragment(
                            R.id.mainactivity_frameLayout_container, fragment
                    )

                } else {
                    // This is a failure with no timeLeft and no blockStatus. It shows the server
                    // message, or a retry prompt if the message is null.
                    analytics.logAnalyticsEvent("create_feed_failed", null)
                    showSnackbar(
                            requireView().findViewById(R.id.coordinatorLayout_createFeedParentFrag_parent),
                            response.message ?: getString(R.string.please_try_again),
                            -1
                    )
                }
            }
        } ?: run {
            // A null payload means the call failed. The error's message is shown if present,
            // otherwise the retry prompt.
            analytics.logAnalyticsEvent("create_feed_failed", null)
            showSnackbar(
                    requireView().findViewById(R.id.coordinatorLayout_createFeedParentFrag_parent),
                    apiResponse.error?.message ?: getString(R.string.please_try_again),
                    -1
            )
        }
    }


    /**
     * Builds the premium prompt from one format string with a gender-dependent count. The stored
     * gender is uppercased before it is compared. FEMALE uses the FEMALE value, defaulting to 20.
     * MALE, and any other or null gender, uses the MALE value, defaulting to 10.
     */
    private fun getPremiumText(): String {
        return when {
            (sessionManager.onBoardingData?.userData?.gender?.toUpperCase() == GenderTypes.MALE.event)
            -> {
                getString(R.string.you_can_post_only_once_in_8_hours_become_a_premium_member_to_post_unlimited_stories,
                        sessionManager.checkAppVersion?.feedCreate?.MALE ?: 10

                )
            }
            (sessionManager.onBoardingData?.userData?.gender?.toUpperCase() == GenderTypes.FEMALE.event)
            -> {
                getString(
                        R.string.you_can_post_only_once_in_8_hours_become_a_premium_member_to_post_unlimited_stories,
                        sessionManager.checkAppVersion?.feedCreate?.FEMALE ?: 20
                )
            }
            else -> {
                getString(
                        R.string.you_can_post_only_once_in_8_hours_become_a_premium_member_to_post_unlimited_stories,
                        sessionManager.checkAppVersion?.feedCreate?.MALE ?: 10
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.selectBottomNav(false, 0)
    }

    override fun onPause() {
        super.onPause()
        // Every pause, including leaving after a successful post, logs a dismissal event. The
        // keyboard is hidden against the parent layout so it does not stay open over the next
        // screen.
        analytics.logAnalyticsEvent("create_feed_dismiss", null)
        requireView().findViewById<CoordinatorLayout>(R.id.coordinatorLayout_createFeedParentFrag_parent)?.let {
            context?.hideKeyBoardFromFragment(it)
        }

    }
}
