/*
 * Shows another user's profile, either the chat partner stored as selectedChatFriend or the feed
 * user stored as selectedFeedData in ServiceLocator.sessionComponent, and lets the viewer unmatch,
 * report or follow that user. onCreate starts the profile fetches before any view exists, and the
 * LiveData results go to handleUserDetails for the chat path or to showUserDetails for the feed
 * path. Both paths fill the image pager and then call bindProfileInfo, which in turn calls
 * bindFollowButton. The observers use the fragment as lifecycle owner, so LiveData delivers to
 * them only once the fragment is started, after onViewCreated, which is why they can call
 * requireView. The session component is the shared state: the click handlers read the same
 * selected friend or feed entry, and handleEndChatResult writes a changed match status back to it.
 */
package com.velvitix.android.view.fragments.chat

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.Interest as InterestsItem
import com.velvitix.android.data.remote.UserDetails.MyPhilosophy as MyPhilosophyItem
import com.velvitix.android.data.remote.chat.ChatFriendsModel
import com.velvitix.android.data.remote.chat.report.BlockData
import com.velvitix.android.data.remote.chat.endconvo.EndConvoResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.SquareViewPager
import com.velvitix.android.utils_new.getCountryCode
import com.velvitix.android.utils_new.ceilToWhole
import com.velvitix.android.utils_new.distanceInKm
import com.velvitix.android.utils_new.hideKeyboard
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.parseDateToTimestamp
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showEndChatDialog
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.livedata.ChatFriendsPrefLiveData
import app.follow.FollowRequest
import app.follow.FollowResponse
import app.feed.adapter.InterestsAdapter2
import app.feed.adapter.PhilosophyAdapter
import app.ui.pager.ProfileImagePagerAdapter
import app.viewmodel.ChatFragViewModel
import app.viewmodel.ProfileViewModel
import java.net.URLEncoder
import kotlin.math.roundToInt

/**
 * A screen with two sources for the profile. When both a chat friend and a feed entry are selected
 * in the session, both fetches run and both bind into the same views, so whichever result arrives
 * last decides what is shown.
 */
class ProfileFragment : Fragment() {

    /**
     * Both view models are scoped to this fragment through ViewModelProvider(this), and lazy
     * delays creating them until first use, which is in onCreate.
     */
    private val userViewModel by lazy { ViewModelProvider(this).get(ProfileViewModel::class.java) }
    private val chatViewModel by lazy { ViewModelProvider(this).get(ChatFragViewModel::class.java) }
    /**
     * One dialog instance is shared by the unmatch, report and follow flows. onPause and each
     * result handler dismiss it.
     */
    private val loadingDialog by lazy { LoadingDialog(requireContext()) }
    /**
     * Glide.with(this) ties image loading to this fragment's lifecycle, and the pager adapter
     * below reuses this one manager for every page.
     */
    private val glideManager by lazy { Glide.with(this) }
    /**
     * A single adapter instance is shared by handleUserDetails and showUserDetails. Each of them
     * attaches it to the pager only when the pager has no adapter yet, so it is attached once and
     * later calls only replace its images.
     */
    private val imageAdapter by lazy { ProfileImagePagerAdapter(glideManager) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The chat path: the friend's channelId is the id the profile is fetched by, and the same
        // value is sent as the report target in setupClickListeners.
        val matchedUser = ServiceLocator.sessionComponent.selectedChatFriend
        if (matchedUser != null) {
            context?.let { context ->
                if (context.isOnline()) {
                    userViewModel.fetchById(matchedUser.channelId)
                        .observe(
                            this@ProfileFragment,
                            androidx.lifecycle.Observer {
                                // The progress bar is looked up with view?. but the buttons with
                                // requireView, so the code assumes the view exists by the time a
                                // result is delivered.
                                view?.findViewById<ProgressBar>(R.id.progressBar_chatProfileFrag)
                                    ?.visibility = View.GONE
                                // Unmatch and report are revealed for both a result and an error,
                                // so they stay usable even when the profile could not be loaded.
                                requireView().findViewById<MaterialButton>(R.id.button_chatProfileFrag_unmatch).visibility =
                                    View.VISIBLE
                                requireView().findViewById<MaterialButton>(R.id.button_chatProfileFrag_report).visibility =
                                    View.VISIBLE
                                it.response?.let {
                                    // The response is cast to GetUserDetailsResponse, and
                                    // handleUserDetails checks its success flag itself, so a
                                    // response with success false still reaches it and shows its
                                    // message.
                                    handleUserDetails(it as GetUserDetailsResponse)
                                }
                                it.error?.let { error ->
                                    view?.findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                                        ?.let {
                                            it.showSnackbar(
                                                error.message ?: getString(R.string.cannot_fetch_userdetails),
                                                Snackbar.LENGTH_SHORT
                                            )
                                        }
                                }
                            })
                } else {
                    // When offline there is no view yet, so the code waits on
                    // viewLifecycleOwnerLiveData, which emits once a view lifecycle exists, before
                    // hiding the progress bar and showing the no-connection snackbar.
                    viewLifecycleOwnerLiveData.observe(
                        this@ProfileFragment,
                        androidx.lifecycle.Observer {
                            view?.findViewById<ProgressBar>(R.id.progressBar_chatProfileFrag)
                                ?.visibility = View.GONE
                            view?.findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                                ?.let {
                                    it.showSnackbar(
                                        getString(R.string.no_internet_found_check_your_connection_or_try_again),
                                        Snackbar.LENGTH_SHORT
                                    )
                                }
                        })
                }
            }
        }
        // The feed path does not check connectivity first, and a failed request surfaces through
        // the error branch below.
        if (ServiceLocator.sessionComponent.selectedFeedData != null) {
            ServiceLocator.sessionComponent.selectedFeedData?.apply {
                // For a feed entry the id sent is its userId, while the chat path sends a
                // channelId.
                userViewModel.fetchById(
                    userId
                )
                    .observe(
                        this@ProfileFragment,
                        androidx.lifecycle.Observer {
                            it.response?.let { userDetailsResponse ->
                                userDetailsResponse as GetUserDetailsResponse
                                // The analytics event is logged for every response of this fetch,
                                // successful or not, because showUserDetails checks success only
                                // afterwards.
                                ServiceLocator.appComponent.logEvent("fetch_chat_profile", null)
                                showUserDetails(userDetailsResponse)
                            }
                            it.error?.let {
                                // On error this path hides the progress bar itself, because
                                // showUserDetails, which would otherwise hide it, is not reached.
                                requireView().findViewById<ProgressBar>(R.id.progressBar_chatProfileFrag).visibility =
                                    View.GONE
                                requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                                    .showSnackbar(
                                        it.message ?: getString(R.string.cannot_fetch_userdetails),
                                        Snackbar.LENGTH_SHORT
                                    )
                            }
                        })
            }
        }
    }

    /**
     * Only inflates the layout. All view lookups happen later, in onViewCreated or in the LiveData
     * observers.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_profile, container, false)

    /**
     * The click listeners need the inflated view, so they are installed here and not in onCreate.
     */
    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    /**
     * The host calls this with true when the fragment becomes the visible page. At that point the
     * keyboard is hidden against the parent layout, for example when swiping here from a chat
     * input, and the call with false does nothing.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        if (menuVisible) {
            view?.findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)?.let {
                context?.let { context -> context.hideKeyboard(it) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The event is logged on every resume, not just the first one, so returning to this page
        // counts again.
        ServiceLocator.appComponent.logEvent("chat_profile", null)
    }

    override fun onPause() {
        super.onPause()
        // Closes any loading dialog left open by an unmatch, report or follow request. This keeps
        // it from staying on screen while the fragment is in the background, and the later result
        // only dismisses it again.
        loadingDialog.dismissDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The chat-path binder. It gates photos on the stored chat friend's photoRevealed flag,
     * records the profile's update time, and keeps report visibility in line with the friend's
     * matchStatus.
     */
    private fun handleUserDetails(userDetailsResponse: GetUserDetailsResponse) {
        if (userDetailsResponse.success) {
            // The pager is given the shared adapter only if it has none, so a second result reuses
            // the adapter instead of replacing it.
            if (requireView().findViewById<SquareViewPager>(R.id.viewPager_chatProfileFrag_imageSlider).adapter == null)
                requireView().findViewById<SquareViewPager>(R.id.viewPager_chatProfileFrag_imageSlider).adapter =
                    imageAdapter
            // Observes the chat friend stored under "selected_chat_friend" in userPrefs, so the
            // images and the report container are rebound whenever that stored entry changes, not
            // only when this response arrives.
            ChatFriendsPrefLiveData(
                ServiceLocator.sessionComponent.userPrefs,
                "selected_chat_friend"
            ).observe(
                this@ProfileFragment,
                androidx.lifecycle.Observer { matchedData ->
                    matchedData?.let { matchedData ->
                        try {
                            val images = userDetailsResponse.data?.images
                            val profilePic = userDetailsResponse.data?.profilePic
                            // A URL prefix from the session's app-version data. The blurred
                            // fallback URL is this prefix followed by the URL-encoded channelId.
                            val blurPicLater =
                                ServiceLocator.sessionComponent.checkAppVersion?.blurPic40
                            val updatedTime = userDetailsResponse.data?.updatedAt
                            // The server's updatedAt text is converted to a timestamp and stored
                            // under this friend's matchId. A value that cannot be parsed is stored
                            // as an empty string.
                            if (updatedTime != null) {
                                chatViewModel.updateUpdatedTime(
                                    parseDateToTimestamp(updatedTime).orEmpty(),
                                    matchedData.matchId
                                )
                            }
                            // A null or empty image list falls through to the single profilePic,
                            // and then to a single blank-string placeholder.
                            if ((images?.size ?: 0) > 0) {
                                if (matchedData.photoRevealed == true) {
                                    // The photoRevealed flag is passed as the adapter's second
                                    // argument. The full image list is shown when the flag is
                                    // true, and on API 23 and above also when it is false.
                                    imageAdapter.setImages(images as ArrayList<String>, true)
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        imageAdapter.setImages(
                                            images as ArrayList<String>,
                                            false
                                        )
                                    } else{
                                        // Below API 23 an unrevealed profile shows one server-side
                                        // image instead of the real photos. URLEncoder.encode
                                        // form-encodes the channelId, so for example a space
                                        // becomes "+".
                                        imageAdapter.setImages(
                                            arrayListOf("${blurPicLater}${URLEncoder.encode(matchedData.channelId,
                                                "UTF-8")}"), false
                                        )
                                    }
                                }
                            } else if (profilePic != null) {
                                if (matchedData.photoRevealed == true) {
                                    // Same rule as above for the single profile picture: revealed
                                    // and API 23 or later use the real URL, and older devices use
                                    // the prefixed blur URL.
                                    imageAdapter.setImages(arrayListOf(profilePic), true)
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        imageAdapter.setImages(arrayListOf(profilePic), false)
                                    else
                                        imageAdapter.setImages(
                                            arrayListOf("${blurPicLater}${URLEncoder.encode(matchedData.channelId, "UTF-8")}"),
                                            false
                                        )
                                }
                            }else {
                                // The blank string makes sure the pager has one page even when the
                                // user has no photos. A null photoRevealed counts as false.
                                imageAdapter.setImages(
                                    arrayListOf(" "), matchedData.photoRevealed ?:
                                    false
                                )
                            }
                            // Called inside the try and again after it, so report visibility still
                            // updates when building the image list throws a NullPointerException.
                            updateReportVisibility(matchedData)
                        } catch (e: NullPointerException) {
                        }
                        updateReportVisibility(matchedData)
                    }
                })
            // Links the tab indicator to the pager so it shows one dot or tab per image page.
            requireView().findViewById<TabLayout>(R.id.tabLayout_chatProfileFrag_tabs)
                .setupWithViewPager(requireView().findViewById<SquareViewPager>(R.id.viewPager_chatProfileFrag_imageSlider))
            bindProfileInfo(userDetailsResponse)
            // Applies the session's current friend at once, without waiting for the preferences
            // LiveData to emit.
            ServiceLocator.sessionComponent.selectedChatFriend?.let { chatFriendData ->
                updateReportVisibility(chatFriendData)
            }
        } else {
            // A failed response keeps the current views and only shows the server message, or the
            // generic fetch-failed text when there is none.
            requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                .showSnackbar(
                    userDetailsResponse.message ?: getString(R.string.cannot_fetch_userdetails),
                    Snackbar.LENGTH_SHORT
                )
        }
    }

    /**
     * The feed-path binder. Unlike handleUserDetails it has no photo-reveal or API-level branch
     * and no preferences observer. It hides the progress bar first, since this path's success
     * branch in onCreate does not.
     */
    private fun showUserDetails(userDetailsResponse: GetUserDetailsResponse) {
        requireView().findViewById<ProgressBar>(R.id.progressBar_chatProfileFrag).visibility =
            View.GONE
        if (requireView().findViewById<SquareViewPager>(R.id.viewPager_chatProfileFrag_imageSlider).adapter == null)
            requireView().findViewById<SquareViewPager>(R.id.viewPager_chatProfileFrag_imageSlider).adapter =
                imageAdapter
        userDetailsResponse.let {
            if (userDetailsResponse.success) {
                if ((userDetailsResponse.data?.images?.size ?: 0) > 0) {
                    // A photo list is passed with true as the second argument, the value
                    // handleUserDetails uses for a revealed friend. The single profile picture and
                    // the placeholder below pass false.
                    imageAdapter.setImages(
                        userDetailsResponse.data?.images as ArrayList<String>,
                        true, false
                    )
                } else if (userDetailsResponse.data?.profilePic != null) {
                    imageAdapter.setImages(
                        arrayListOf(userDetailsResponse.data?.profilePic!!),
                        false, false
                    )
                } else {
                    imageAdapter.setImages(
                        arrayListOf(" "), false, false
                    )
                }
                requireView().findViewById<TabLayout>(R.id.tabLayout_chatProfileFrag_tabs)
                    .setupWithViewPager(requireView().findViewById<SquareViewPager>(R.id.viewPager_chatProfileFrag_imageSlider))
                // The text fields, follow button and lists are bound only on success. On failure
                // only the snackbar runs, and the pager keeps whatever images it already had.
                bindProfileInfo(userDetailsResponse)
            } else
                requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                    .showSnackbar(
                        userDetailsResponse.message
                            ?: getString(R.string.cannot_fetch_userdetails),
                        Snackbar.LENGTH_SHORT
                    )
        }
    }

    /**
     * The loading dialog is dismissed in both the response branch and the error branch, so it
     * closes whichever way the request resolves.
     */
    private fun handleEndChatResult(apiResponse: ApiResponse) {
        apiResponse.response?.let {
            loadingDialog.dismissDialog()
            it as EndConvoResponse
            if (it.success) {
                val sessionComponent = ServiceLocator.sessionComponent
                val matchedData = sessionComponent.selectedChatFriend
                // Sets matchStatus to 9 on the session's chat friend and assigns it back through
                // the setter. 9 is one of the values, 8 to 11, for which updateReportVisibility
                // hides the report container.
                matchedData?.matchStatus = 9
                sessionComponent.selectedChatFriend = matchedData
                requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                    .showSnackbar(
                        it.message ?: getString(R.string.chat_ended_successfully),
                        Snackbar.LENGTH_SHORT
                    )
            } else {
                // A response with success false leaves the session entry unchanged and shows the
                // server's message, or the try-again text when there is none.
                requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                    .showSnackbar(
                        it.message ?: getString(R.string.please_try_again),
                        Snackbar.LENGTH_SHORT
                    )
            }
        }
        apiResponse.error?.let {
            loadingDialog.dismissDialog()
            requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                .showSnackbar(
                    it.message ?: getString(R.string.internal_server_error),
                    Snackbar.LENGTH_SHORT
                )
        }
    }

    /**
     * Installs the unmatch and report handlers and then, for a feed profile, switches which of the
     * two actions is visible.
     */
    private fun setupClickListeners() {
        requireView().findViewById<MaterialButton>(R.id.button_chatProfileFrag_unmatch)
            .setOnClickListener {
                context?.let {
                    // The request runs only after the user confirms in the dialog, and the
                    // dialog's third label is the cancel option.
                    it.showEndChatDialog(
                        getString(R.string.are_you_sure_you_want_to_unmatch_this_person),
                        getString(R.string.unmatch), getString(R.string.no)
                    ) {
                        loadingDialog.showDialog(false)
                        val matchedData =
                            ServiceLocator.sessionComponent.selectedChatFriend
                        // Unmatching sends the same request as reporting, but with null in place
                        // of BlockData. The second argument is true only when isFireStore is
                        // exactly true, so null counts as false.
                        chatViewModel.createChatRequest(
                            null,
                            matchedData?.isFireStore == true
                        )
                            .observe(this@ProfileFragment, {
                                handleEndChatResult(it)
                            })
                    }
                }
            }
        requireView().findViewById<MaterialButton>(R.id.button_chatProfileFrag_report).setOnClickListener {
            ServiceLocator.appComponent.logEvent("report_chat", null)
            context?.let {
                it.showReportDialog(getString(R.string.report_chat_user)) { reason ->
                    loadingDialog.showDialog(false)
                    var blockData: BlockData?
                    val matchData =
                        ServiceLocator.sessionComponent.selectedChatFriend?.channelId
                            ?: ServiceLocator.sessionComponent.selectedFeedData?.userId
                    // The viewer's own playerId is sent with the report, with an empty string when
                    // the session has none.
                    var pId = ""
                    ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.let {
                        pId = it
                    }

                    blockData =
                        BlockData(reason, matchData ?: "", pId)
                    val matchedData = ServiceLocator.sessionComponent.selectedChatFriend
                    chatViewModel.createChatRequest(blockData, matchedData?.isFireStore == true)
                        .observe(
                            this@ProfileFragment,
                            androidx.lifecycle.Observer {
                                // The dialog is dismissed before the result is inspected, so it
                                // closes for responses and errors alike.
                                loadingDialog.dismissDialog()
                                it.response?.let { endConvoResponse ->
                                    endConvoResponse as EndConvoResponse
                                    // Only a successful report is logged, but the snackbar below
                                    // runs for any response and shows the server message or the
                                    // generic error text.
                                    if (endConvoResponse.success)
                                        ServiceLocator.appComponent.logEvent(
                                            "report_chat_success",
                                            null
                                        )
                                    requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                                        .showSnackbar(
                                            endConvoResponse.message ?: getString(R.string.internal_server_error),
                                            Snackbar.LENGTH_SHORT
                                        )
                                }
                                it.error?.let {
                                    requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                                        .showSnackbar(
                                            it.message ?: getString(R.string.internal_server_error),
                                            Snackbar.LENGTH_SHORT
                                        )
                                }
                            })
                }
            }
        }

        // A feed profile can be reported but not unmatched. The chat-path observer in onCreate
        // later sets unmatch back to visible if a chat friend is also selected.
        if (ServiceLocator.sessionComponent.selectedFeedData != null) {
            requireView().findViewById<LinearLayout>(R.id.linearLayout_chatProfileFrag_reportContainer).visibility =
                View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.button_chatProfileFrag_unmatch).visibility =
                View.GONE
        }
    }

    /**
     * Fills the text fields, counters, distance, follow button and the interest and philosophy
     * lists from one response. Each optional field is shown when present and set to GONE when
     * absent, so a rebind with less data also hides views left over from an earlier bind.
     */
    private fun bindProfileInfo(userDetailsResponse: GetUserDetailsResponse) {
        // A null age hides the age view.
        userDetailsResponse.data?.age?.let {
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_age).visibility =
                View.VISIBLE
            // A non-null age is shown as its plain string form with no unit.
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_age).text = "$it"
        } ?: kotlin.run {
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_age).visibility =
                View.GONE
        }
        // A null gender hides its view, but an empty string keeps it visible with no text.
        userDetailsResponse.data?.gender?.let {
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_gender).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_gender).text = it
        } ?: kotlin.run {
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_gender).visibility =
                View.GONE
        }
        try {
            userDetailsResponse.data?.height?.let {
                requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_height).visibility =
                    View.VISIBLE
                // The height arrives as text such as "5.6". The part before the dot becomes the
                // first figure, and the part after is padded to hundredths, multiplied by 0.12 and
                // rounded. For example, 60 * 0.12 = 7.2, which rounds to 7, so "5.6" is shown as 5'7,
                // and "6" as 6'0.
                val height = it.split(".")
                requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_height).text =
                    "${height[0]}'${height.getOrElse(1) { "0" }.padEnd(2, '0').toInt().times(0.12f).roundToInt()}"
            } ?: kotlin.run {
                requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_height).visibility =
                    View.GONE
            }
        }catch (e : IndexOutOfBoundsException){
            // a height without a "." part is read as whole feet above, so none lands here
        }
        // A null name leaves the previous text in place, because there is no else branch to clear
        // it.
        userDetailsResponse.data?.name?.let {
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_userName).text = it
        }
        // isNullOrBlank treats whitespace-only titles like missing ones, so "  " hides the job
        // row.
        if (userDetailsResponse.data?.jobTitle.isNullOrBlank().not()) {
            requireView().findViewById<LinearLayout>(R.id.linearLayout_chatProfileFrag_jobContainer).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_jobTitle).text =
                userDetailsResponse.data?.jobTitle
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayout_chatProfileFrag_jobContainer).visibility =
                View.GONE
        }
        // Called on every bind, so each successful fetch resets the follow button's label and
        // click action from the response's isFollow.
        bindFollowButton(userDetailsResponse)

        // A missing count shows as 0 rather than hiding the counter, unlike the other optional
        // fields.
        requireView().findViewById<TextView>(R.id.textView_count_followers).text =
            "${userDetailsResponse.data?.followersCount ?: 0}"

        requireView().findViewById<TextView>(R.id.textView_count_following).text =
            "${userDetailsResponse.data?.followingCount ?: 0}"

        if (userDetailsResponse.data?.school.isNullOrBlank().not()) {
            requireView().findViewById<LinearLayout>(R.id.linearLayout_chatProfileFrag_schoolCollegeContainer).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_SchoolCollege).text =
                userDetailsResponse.data?.school
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayout_chatProfileFrag_schoolCollegeContainer).visibility =
                View.GONE
        }
        // The whole like/heart row depends only on feedLikes being present, and the heart count is
        // filled from heartsCount inside the same branch.
        userDetailsResponse.data?.feedLikes?.let {
            requireView().findViewById<LinearLayout>(R.id.linearLayout_chatProfileFrag_likeOrHeartCount).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_likeCount).text =
                "$it"
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_heartCount).text =
                "${userDetailsResponse.data?.heartsCount}"
        } ?: kotlin.run {
            requireView().findViewById<LinearLayout>(R.id.linearLayout_chatProfileFrag_likeOrHeartCount).visibility =
                View.GONE
        }
        try {
            userDetailsResponse.data?.location?.coordinates?.let {
                // A non-empty list is still read at indexes 0 and 1. A one-element list throws on
                // it[1], and the catch below hides the view.
                if (it.size > 0) {
                    requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_location).visibility =
                        View.VISIBLE
                    // With no context, countryCode is null and the distance is shown in
                    // kilometres.
                    val countryCode = context?.let { ctx -> ctx.getCountryCode().toUpperCase() }
                    val profileData = ServiceLocator.sessionComponent.onboardingData
                    // When onboarding data has no location, reading the viewer's own coordinates
                    // throws and the catch at the end hides the location view. Both branches start
                    // from kilometres; the US check decides both the scaling and which string
                    // resource is used.
                    val miles = if (countryCode == "US") {
                        val miles =
                            distanceInKm(
                                profileData?.userData?.location?.coordinates?.get(0)!!,
                                profileData?.userData?.location?.coordinates?.get(1)!!,
                                it[0],
                                it[1]
                            )
                        // The kilometre distance is rounded to a whole number before converting.
                        // For example, 12.4 km becomes 12, and 12 * 0.621371 = 7.456452, which is
                        // then passed through ceilToWhole and rounded.
                        ceilToWhole(miles.roundToInt() * 0.621371).roundToInt()
                            .toString()

                    } else {
                        (distanceInKm(
                            profileData?.userData?.location?.coordinates?.get(0)!!,
                            profileData?.userData?.location?.coordinates?.get(1)!!,
                            it[0],
                            it[1]
                        )).roundToInt().toString()
                    }
                    // The same country check picks the resource, so the number and its unit always
                    // come from the same branch.
                    val distanceAway = if (countryCode == "US")
                        getString(R.string.miles_away, miles)
                    else
                        getString(R.string.kms_away, miles)

                    requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_location).text =
                        distanceAway
                } else {
                    requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_location).visibility =
                        View.GONE

                }
            } ?: kotlin.run {
                requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_location).visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_location).visibility =
                View.GONE
        }

        // Title, divider and bio text are shown or hidden together, so the section never appears
        // with a heading but no body.
        userDetailsResponse.data?.aboutMe.let { aboutMe ->
            if (aboutMe.isNullOrBlank().not()) {
                requireView().findViewById<TextView>(R.id.tv_about_me_title).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.view_line_about_me).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_bio).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_bio).text =
                    aboutMe
            } else {
                requireView().findViewById<TextView>(R.id.tv_about_me_title).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.view_line_about_me).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textView_chatProfileFrag_bio).visibility =
                    View.GONE
            }
        }
        userDetailsResponse.data?.interests?.let {
            // Only interests marked selected are listed. filter returns an ArrayList, which is why
            // the cast to MutableList works, and nulls are removed before they reach the adapter.
            val interests = it.filter { it.selected } as MutableList<InterestsItem?>
            // If the interests list itself is null, none of the three views is changed, so they
            // keep the visibility set in the layout or by an earlier bind.
            if (interests.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView_chatProfileFrag_interests).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tv_interests_title).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.view_line_interests).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_interests_title).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.view_line_interests).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView_chatProfileFrag_interests).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView_chatProfileFrag_interests).adapter =
                    InterestsAdapter2(interests.filterNotNull())
                // Vertical scrolling is turned off so the wrapping chip rows use their full height
                // and do not scroll inside the page.
                val flexboxLayoutManager =
                    object: FlexboxLayoutManager(context){
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }

                flexboxLayoutManager.apply {
                    flexDirection = FlexDirection.ROW
                    flexWrap = FlexWrap.WRAP
                    justifyContent = JustifyContent.FLEX_START
                }
                requireView().findViewById<RecyclerView>(R.id.recyclerView_chatProfileFrag_interests).layoutManager =
                    flexboxLayoutManager
            }
        }
        // Returning true consumes every touch on the philosophy list, so it can neither scroll nor
        // pass taps to its items. The listener is set on every bind, before the data is checked.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_chatProfileFrag_myPhilosophy).setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                return true
            }

        })
        // Same selected-only filtering as interests. A null philosophy list leaves the section's
        // visibility unchanged.
        userDetailsResponse.data?.myPhilosophy?.let { philosophy ->
            val myPhilosophy = philosophy.filter { it.selected } as MutableList<MyPhilosophyItem>
            if (myPhilosophy.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_philosophy_title).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.view_line_philosophy).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView_chatProfileFrag_myPhilosophy).visibility =
                    View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_philosophy_title).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.view_line_philosophy).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView_chatProfileFrag_myPhilosophy).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView_chatProfileFrag_myPhilosophy).adapter =
                    PhilosophyAdapter(context, myPhilosophy, false) { _, _ -> }
                val layoutManager1 = object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }

                }
                requireView().findViewById<RecyclerView>(R.id.recyclerView_chatProfileFrag_myPhilosophy).layoutManager =
                    layoutManager1
            }
        }

    }

    /**
     * The report container is hidden when matchStatus is 8, 9, 10 or 11, and shown otherwise,
     * including when matchStatus is null, because null differs from every value in the list.
     */
    private fun updateReportVisibility(chatFriendData: ChatFriendsModel) {
        if (
            chatFriendData.matchStatus != 9 &&
            chatFriendData.matchStatus != 8 &&
            chatFriendData.matchStatus != 10 &&
            chatFriendData.matchStatus != 11
        ) {
            requireView().findViewById<LinearLayout>(R.id.linearLayout_chatProfileFrag_reportContainer).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayout_chatProfileFrag_reportContainer).visibility =
                View.GONE
        }
    }


    /**
     * Builds the follow button from the response's isFollow, where null means not following. The
     * action string is fixed at bind time, so each click sends the opposite of the state the
     * button was last bound with.
     */
    private fun bindFollowButton(it: GetUserDetailsResponse) {
        val isFollowing = it.isFollow == true
        val response = if (isFollowing) "unfollow" else "follow"
        val buttonText = getString(if (isFollowing) R.string.unfollow else R.string.follow)
        requireView().findViewById<AppCompatButton>(R.id.btn_follow_in_profile).apply {
            // The selected state tracks following, so the button's background can tell the two
            // states apart, and the label switches between the follow and unfollow strings.
            isSelected = isFollowing
            text = buttonText
        }
        // Without data the button is never made visible or given a listener here, so it keeps its
        // layout visibility.
        it.data?.let { data ->
            val userId = data.id.orEmpty()

            requireView().findViewById<AppCompatButton>(R.id.btn_follow_in_profile).apply {
                visibility = View.VISIBLE
                setOnClickListener { btn ->
                    activity?.let { activity ->
                        if (activity.isOnline()) {
                            // Disabling and dimming the button to 0.2 alpha blocks repeated taps
                            // while the request is in flight. The observer re-enables it and
                            // restores alpha 1 whatever the result.
                            btn.isEnabled = false
                            btn.alpha = 0.2f

                            userViewModel.sendFollowRequest(
                                FollowRequest(
                                    userId,
                                    data.name ?: "",
                                    ServiceLocator.sessionComponent.onboardingData?.userData?.name ?: "",
                                    response
                                )
                            ).observe(
                                this@ProfileFragment,
                                androidx.lifecycle.Observer { result ->
                                    btn.isEnabled = true
                                    btn.alpha = 1f
                                    // Dismisses a loading dialog even though this flow never shows
                                    // one, so it also closes any dialog left by another flow.
                                    loadingDialog.dismissDialog()
                                    result.response?.let { followResponse ->
                                        followResponse as FollowResponse
                                        // On success both view-model updates receive the new
                                        // state. For example, when isFollow was null the button
                                        // read "follow", the tap sent "follow", and now
                                        // !isFollowing is true.
                                        if (followResponse.success) {
                                            userViewModel.setFollowStatus(userId, !isFollowing)
                                            userViewModel.updateFollow(!isFollowing, userId)
                                            // Flips the stored flag on the response object itself,
                                            // with null counting as false, so the recursive bind
                                            // below reads the new state.
                                            it.isFollow = !(it.isFollow ?: false)
                                            // Rebinding recomputes the label, the selected state
                                            // and the action string, and installs a fresh click
                                            // listener, so the next tap sends the opposite
                                            // request. A response with success false changes
                                            // nothing and shows no message.
                                            bindFollowButton(it)
                                        }

                                    }
                                    result.error?.let { error ->
                                        view?.findViewById<CoordinatorLayout>(R.id.constraintLayout_chatProfileFrag_parent)
                                            ?.showSnackbar(
                                                error.message ?: getString(R.string.please_try_again),
                                                Snackbar.LENGTH_SHORT
                                            )
                                    }
                                }
                            )

                        }
                    }
                }
            }
        }
    }
}
