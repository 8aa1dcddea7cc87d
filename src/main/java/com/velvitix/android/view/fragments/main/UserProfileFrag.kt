/*
 * Shows a profile screen built from the user details held in ServiceLocator.sessionComponent:
 * photo slider, personal fields, interests, philosophy answers, follower and like counts, coins,
 * and a paged list of feed posts. Selecting the profile item in the activity-scoped
 * PresenceViewModel triggers the first load. loadProfile either fetches details from the server or
 * draws what is cached, and refreshProfile then rebinds every section. Preference-backed LiveData
 * rebinds the photos and coins when stored values change. Post actions reach the fragment as
 * ProfileFeedAdapter callbacks and are passed to two view models. All views are looked up through
 * an id-keyed cache that onDestroyView clears.
 */
package com.velvitix.android.view.fragments.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.UserDetails.Interest
import com.velvitix.android.data.remote.UserDetails.MyPhilosophy
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.SquareViewPager
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.utils_new.livedata.UserDetailsPrefLiveData
import com.velvitix.android.utils_new.chatevents.PostAction
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showEndSearchDialog
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.utils_new.showPermissionExplanation
import com.velvitix.android.utils_new.drawOverlayBottom
import com.velvitix.android.utils_new.decodeBitmapResource
import com.velvitix.android.utils_new.saveBitmapToUri
import com.velvitix.android.utils_new.viewToBitmap
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.view.activities.CommentsActivity
import com.velvitix.android.view.activities.coins_block.WalletActivity
import com.velvitix.android.view.activities.createFeed.CreateFeedsActivity
import com.velvitix.android.view.activities.profile.FollowersActivity
import com.velvitix.android.view.activities.profile.NotificationActivity
import com.velvitix.android.view.activities.profile.UserEditProfileActivity
import app.feed.adapter.ProfileFeedAdapter
import app.feed.adapter.InterestsAdapter2
import app.feed.adapter.PhilosophyAdapter
import app.ui.pager.UserProfileImagesAdapter
import app.feed.dto.CommentFeedData
import app.feed.event.request.FeedEventRequest
import app.feed.event.response.FeedEventResponse
import app.userfeeds.UserFeedsData
import app.viewmodel.FeedsViewModel
import app.viewmodel.PresenceViewModel
import app.viewmodel.ProfileViewModel
import kotlin.math.roundToInt

class UserProfileFrag : Fragment() {

    // ---------------------------------------------------------------------
    // ViewModels & Adapters
    // ---------------------------------------------------------------------
    private val imageSliderAdapter: UserProfileImagesAdapter by lazy {
        // Gets the imageUrls list object itself, so setImageSliderUrls can refill that list in
        // place and notify this adapter instead of building a new one.
        UserProfileImagesAdapter(
            Glide.with(this),
            imageUrls,
            context,
            {}
        )
    }

    /**
     * context!! throws if this is first used while the fragment is detached, so it must first be
     * touched while the fragment is attached.
     */
    private val progressHelper: LoadingDialog by lazy {
        LoadingDialog(
            context!!
        )
    }

    /**
     * Despite its name this holds a ProfileViewModel, fragment-scoped; it sends feed events,
     * fetches user details and supplies pagedList.
     */
    private val feedViewModel: ProfileViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    /**
     * Scoped to the activity, so every fragment of that activity gets the same instance; onCreate
     * watches its selectedNavItem to learn when the profile tab is chosen.
     */
    private val activityViewModel: PresenceViewModel by lazy {
        ViewModelProvider(requireActivity()).get(PresenceViewModel::class.java)
    }

    /**
     * Despite its name this holds a FeedsViewModel, fragment-scoped; it owns local feed state such
     * as like counts, play status, deletions and refreshFeeds.
     */
    private val profileViewModel: FeedsViewModel by lazy {
        ViewModelProvider(this).get(FeedsViewModel::class.java)
    }

    /**
     * Five callbacks follow in order: open edit profile, handle a post action by event string,
     * report play state, report playback progress, and open comments for a post.
     */
    private val feedAdapter: ProfileFeedAdapter by lazy {
        ProfileFeedAdapter(
            Glide.with(this),
            context,
            {
                // Uses a navigation action, so it works only while the view is attached to a
                // NavController; a null view makes this a no-op.
                view?.findNavController()?.navigate(R.id.action_userProfileFrag_to_userEditProfileActivity)
            },
            { feedData, string ->
                when (string) {
                    // Deletion asks for confirmation first, then shows the loading dialog, sends
                    // the event and waits for onDeleteFeedResponse to dismiss the dialog and
                    // update the list.
                    PostAction.DELETE.event -> {
                        (feedData as UserFeedsData).also { feed ->
                            context?.let { ctx ->
                                ctx.showEndSearchDialog(
                                    getString(R.string.delete_stories_text),
                                    getString(R.string.delete)
                                ) {
                                    // Shown before the request so the user sees progress;
                                    // onDeleteFeedResponse is the only place on this path that
                                    // dismisses it.
                                    progressHelper.showDialog(false)
                                    // The action name is lowercased to form the event type sent to
                                    // the server, and the request carries the post's feedId while
                                    // the local removal uses unencryptedId.
                                    val eventRequest = FeedEventRequest(
                                        PostAction.DELETE.event.toLowerCase(),
                                        feed.feedId,
                                        null
                                    )
                                    // Observed with the fragment as owner, so the response is
                                    // delivered only while the fragment is at least started.
                                    feedViewModel.sendFeedEvent(eventRequest, feed)
                                        .observe(
                                            this@UserProfileFrag,
                                            Observer { response ->
                                                onDeleteFeedResponse(
                                                    response,
                                                    feed.unencryptedId
                                                )
                                            }
                                        )
                                }
                            }
                        }
                    }
                    // For SHARE the adapter passes a View rather than a feed item, which is
                    // rendered to an image.
                    PostAction.SHARE.event -> {
                        shareProfileAsImage(feedData as View)
                    }
                    // CREATE opens the post composer; nothing in this fragment waits for a result.
                    PostAction.CREATE.event -> {
                        startActivity(Intent(context, CreateFeedsActivity::class.java))
                    }
                    // The like count is changed locally before the request is sent, and the empty
                    // observer never reads the reply, so the local change stands whatever the
                    // server returns.
                    PostAction.LIKE.event -> {
                        (feedData as UserFeedsData).also { feed ->
                            profileViewModel.updateLikeCount(feed.likeCount, feed.isLiked, feed.unencryptedId)
                            // Same request shape as delete, with a null third argument.
                            FeedEventRequest(
                                PostAction.LIKE.event.toLowerCase(),
                                feed.feedId,
                                null
                            ).let {
                                feedViewModel.sendFeedEvent(it, feed)
                                    .observe(this@UserProfileFrag, Observer { })
                            }
                        }
                    }
                    // Mirrors LIKE: a local update through updateLikeCount, then a request whose
                    // reply is not read.
                    PostAction.DISLIKE.event -> {
                        (feedData as UserFeedsData).also { feed ->
                            profileViewModel.updateLikeCount(feed.likeCount, feed.isLiked, feed.unencryptedId)
                            FeedEventRequest(
                                PostAction.DISLIKE.event.toLowerCase(),
                                feed.feedId,
                                null
                            ).let {
                                feedViewModel.sendFeedEvent(it, feed)
                                    .observe(this@UserProfileFrag, Observer { })
                            }
                        }
                    }
                    // Voice posts are shared as text only; Uri.EMPTY means no attachment, and the
                    // text names the poster.
                    PostAction.SHARE_VOICE_FEED.event -> {
                        val shareExtraText =
                            "Download Hearsay to here what ${(feedData as UserFeedsData).name} has posted: https://get.hearsay.example"
                        // context!! throws if the adapter fires this while the fragment is
                        // detached.
                        showShareBottomSheet(activity,
                            context!!,
                            Uri.EMPTY,
                            shareExtraText,
                            true
                        )
                    }
                }
            },
            { feedData, isPlaying ->
                profileViewModel.updateUserPlayingStatus(feedData, isPlaying)
            },
            {
                // Playback progress from the adapter goes straight to FeedsViewModel without
                // touching the views here.
                profileViewModel.updateUserProgressStatus(it)
            },
            { feedData ->
                val commentFeed = CommentFeedData(
                    city = feedData.city,
                    createdAt = feedData.createdAt,
                    distance = feedData.distance,
                    feedText = feedData.feedText,
                    feedId = feedData.feedId,
                    feedType = feedData.feedType,
                    gender = feedData.gender,
                    hashtag = feedData.hashtag,
                    country = feedData.country,
                    isCreator = true,
                    mediaData = feedData.mediaData,
                    questionText = feedData.questionText,
                    name = feedData.name,
                    profilePic = feedData.profilePic,
                    isProfane = feedData.isProfane,
                    userType = feedData.userType,
                    unencryptedId = feedData.unencryptedId,
                    yob = feedData.yob,
                    userId = feedData.userId,
                    commentCount = feedData.commentCount,
                    isFollow = false,
                    likeCount = feedData.likeCount,
                    isLiked = feedData.isLiked
                )
                // Before CommentsActivity starts, the room data is set to null and the feed view
                // model is cleared. The comment target is stored on the session after
                // startActivity is called. The copied post is marked as created by this user and
                // as not followed.
                Intent(context, CommentsActivity::class.java).also {
                    ServiceLocator.sessionComponent.setRoomsData(null)
                    profileViewModel.clearAll()
                    startActivity(it)
                }
                ServiceLocator.sessionComponent.commentFeed = commentFeed
            }
        )
    }

    /**
     * Called when fetchById answers. The dialog is dismissed in every case, but the profile is
     * rebuilt only when a response body exists and reports success; an error leaves the screen as
     * it was.
     */
    private fun onUserDetailsResponse(it: ApiResponse) {
        progressHelper.dismissDialog()
        it.response?.let { ud ->
            if((ud as GetUserDetailsResponse).success) refreshProfile()
        }
    }

    /**
     * Parameter feedId receives the post's unencryptedId, the same key FeedsViewModel.deleteFeed
     * removes by. With a response, the event is logged, the item is removed only when success is
     * true, and the server message (or a retry text) is shown. Without one, the error message is
     * shown instead.
     */
    private fun onDeleteFeedResponse(it: ApiResponse, feedId: String) {
        progressHelper.dismissDialog()
        if (it.response != null) {
            ServiceLocator.appComponent.logEvent("delete_feed", null)
            (it.response as FeedEventResponse).let { r ->
                if (r.success) profileViewModel.deleteFeed(feedId)
                (getCachedView(R.id.coordinatorLayout_userProfileFrag_parentContainer) as CoordinatorLayout).showSnackbar(
                    r.message ?: getString(R.string.please_try_again),
                    Snackbar.LENGTH_SHORT
                )
            }
        } else {
            // Reached when the reply has no body. For example, an error whose message is null
            // falls back to the please_try_again string.
            ServiceLocator.appComponent.logEvent("delete_feed_failed", null)
            (getCachedView(R.id.coordinatorLayout_userProfileFrag_parentContainer) as CoordinatorLayout).showSnackbar(
                it.error?.message ?: getString(R.string.please_try_again),
                Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Fills the detail fields from the session's cached user details. Blank job title, school and
     * bio fields show an accent-coloured prompt that opens the edit screen. Filled fields show the
     * value in the normal colour. Interests and philosophy lists keep only their selected entries.
     */
    private fun bindUserDetails() {

        // With no cached details nothing is bound, and the views keep their previous or
        // layout-default contents.
        val userDetails = ServiceLocator.sessionComponent.userDetails ?: return
        userDetails.data?.name?.let {
            (getCachedView(R.id.textView_userProfileFrag_userName) as TextView).text = it
        }

        // let is used without ?., so the block also runs for a null title, and isNullOrBlank
        // treats null, "" and "  " alike as missing.
        userDetails.data?.jobTitle.let { // job title
            if (it.isNullOrBlank()) {
                // The colour and prompt text need a context and are skipped when detached, while
                // the click listener below is still attached.
                context?.let { ctx ->
                    (getCachedView(R.id.textView_profileHeaderRecyclerView_jobTitle) as TextView).setTextColor(
                        ctx.resources.getColor(R.color.colorAccent)
                    )
                    (getCachedView(R.id.textView_profileHeaderRecyclerView_jobTitle) as TextView).text =
                        getString(R.string.add_job_title)
                }
                (getCachedView(R.id.textView_profileHeaderRecyclerView_jobTitle) as TextView).setOnClickListener {
                    startActivity(
                        Intent(
                            context,
                            UserEditProfileActivity::class.java
                        )
                    )
                }
            } else {
                (getCachedView(R.id.textView_profileHeaderRecyclerView_jobTitle) as TextView).text =
                    userDetails.data?.jobTitle
                // A filled value resets the colour, because the same TextView may earlier have
                // shown the accent-coloured prompt.
                context?.let { ctx ->
                    (getCachedView(R.id.textView_profileHeaderRecyclerView_jobTitle) as TextView).setTextColor(
                        ctx.resources.getColor(R.color.chat_header_textColor)
                    )
                }
            }
        }

        // Same prompt-or-value pattern as the job title, for the school field.
        userDetails.data?.school.let { // education
            if (it.isNullOrBlank()) {
                context?.let { ctx ->
                    (getCachedView(R.id.textView_profileRecyclerView_SchoolCollege) as TextView).setTextColor(
                        ctx.resources.getColor(R.color.colorAccent)
                    )
                    (getCachedView(R.id.textView_profileRecyclerView_SchoolCollege) as TextView).text =
                        getString(R.string.add_school_college)
                }
                (getCachedView(R.id.textView_profileRecyclerView_SchoolCollege) as TextView).setOnClickListener {
                    startActivity(
                        Intent(
                            context,
                            UserEditProfileActivity::class.java
                        )
                    )
                }
            } else {
                (getCachedView(R.id.textView_profileRecyclerView_SchoolCollege) as TextView).text =
                    userDetails.data?.school
                // Resets the colour that a previous blank-school bind may have left as the accent
                // colour.
                context?.let { ctx ->
                    (getCachedView(R.id.textView_profileRecyclerView_SchoolCollege) as TextView).setTextColor(
                        ctx.resources.getColor(R.color.chat_header_textColor)
                    )
                }
            }
        }

        (getCachedView(R.id.textView_count_followers) as TextView).text =
            (userDetails.data?.followersCount ?: 0).toString()

        (getCachedView(R.id.textView_count_following) as TextView).text =
            (userDetails.data?.followingCount ?: 0).toString()

        (getCachedView(R.id.textView_profileHeaderRecyclerView_likeCount) as TextView).text =
            userDetails.data?.likeCount.toString()

        (getCachedView(R.id.textView_profileHeaderRecyclerView_heartCount) as TextView).text =
            userDetails.data?.heartsCount.toString()

        // A blank bio also hides its section title and divider line, which the filled case turns
        // back on.
        userDetails.data?.aboutMe.let { //bio
            if (it.isNullOrBlank()) {
                (getCachedView(R.id.tv_about_me_title) as TextView).visibility = View.GONE
                // !! throws if the layout lacks this divider id.
                getCachedView(R.id.view_line_about_me)!!.visibility = View.GONE
                context?.let { ctx ->
                    (getCachedView(R.id.textView_profileHeaderRecyclerView_bio) as TextView).setTextColor(
                        ctx.resources.getColor(R.color.colorAccent)
                    )
                    (getCachedView(R.id.textView_profileHeaderRecyclerView_bio) as TextView).text =
                        getString(R.string.add_bio)
                }
                (getCachedView(R.id.textView_profileHeaderRecyclerView_bio) as TextView).setOnClickListener {
                    startActivity(
                        Intent(
                            context,
                            UserEditProfileActivity::class.java
                        )
                    )
                }
            } else {
                (getCachedView(R.id.tv_about_me_title) as TextView).visibility = View.VISIBLE
                // Restores the title and divider that an earlier blank-bio bind may have hidden.
                getCachedView(R.id.view_line_about_me)!!.visibility = View.VISIBLE
                (getCachedView(R.id.textView_profileHeaderRecyclerView_bio) as TextView).text =
                    userDetails.data?.aboutMe
                context?.let { ctx ->
                    (getCachedView(R.id.textView_profileHeaderRecyclerView_bio) as TextView).setTextColor(
                        ctx.resources.getColor(R.color.chat_header_textColor)
                    )
                }
            }
        }

        // Only interests whose selected flag is true are shown. For example, three entries with
        // one selected give a one-item list with its title and divider visible.
        userDetails.data?.interests?.let { interests: List<Interest?> ->
            val mutableInterests: MutableList<Interest> = ArrayList()
            // Each element must be non-null, because interest!! throws on a null entry.
            for (interest in interests) {
                if (interest!!.selected) mutableInterests.add(interest)
            }
            (getCachedView(R.id.tv_interests_title) as TextView).also {
                // The title and divider follow whether any selected interest exists, not the raw
                // list size.
                if (mutableInterests.isEmpty()) {
                    it.visibility = View.GONE
                    getCachedView(R.id.view_line_interests)!!.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    getCachedView(R.id.view_line_interests)!!.visibility = View.VISIBLE
                }
            }
            // A new adapter and layout manager are set on every bind, replacing the previous ones.
            val interestsAdapter2 = InterestsAdapter2(mutableInterests)
            (getCachedView(R.id.recyclerView_profileHeaderRecyclerView_interests) as EmptyRecyclerView).also {
                it.adapter = interestsAdapter2
                // Flexbox in row direction with wrap lays the interest chips out left to right,
                // moving to a new line when the row fills.
                it.layoutManager = FlexboxLayoutManager(context).apply {
                    flexDirection = FlexDirection.ROW
                    flexWrap = FlexWrap.WRAP
                    justifyContent = JustifyContent.FLEX_START
                }
                (getCachedView(R.id.textView_profileHeaderRecyclerView_addInterests) as TextView).also { tv_addInterests ->
                    tv_addInterests.visibility = View.VISIBLE
                    // The add-interests link opens the edit screen, the same target as the
                    // blank-field prompts.
                    tv_addInterests.setOnClickListener {
                        startActivity(
                            Intent(
                                context,
                                UserEditProfileActivity::class.java
                            )
                        )
                    }
                    // The add-interests text is handed to EmptyRecyclerView as its empty view
                    // after being made visible.
                    it.setEmptyView(tv_addInterests)
                }
            }
        }

        // Same filtering as interests: only selected philosophy answers are kept, and a null
        // element throws at myPhilosophy!!.
        userDetails.data?.myPhilosophy?.let { pf ->

            val mutablePreferredQna: ArrayList<MyPhilosophy> = ArrayList()
            // Counts only the selected answers; an all-unselected list hides the title and divider
            // below.
            pf.forEach { myPhilosophy ->
                if (myPhilosophy!!.selected) mutablePreferredQna.add(myPhilosophy)
            }
            (getCachedView(R.id.tv_philosophy_title) as TextView).also { tv ->
                if (mutablePreferredQna.isEmpty()) {
                    // Hidden together so no orphan divider remains without its heading.
                    tv.visibility = View.GONE
                    getCachedView(R.id.view_line_philosophy)!!.visibility = View.GONE
                } else {
                    tv.visibility = View.VISIBLE
                    getCachedView(R.id.view_line_philosophy)!!.visibility = View.VISIBLE
                }
            }

            (getCachedView(R.id.recyclerView_profileHeaderRecyclerView_myPhilosophy) as EmptyRecyclerView).also {
                // The trailing callback ignores both arguments, so selections in this list do
                // nothing here.
                it.adapter = PhilosophyAdapter(context, mutablePreferredQna, false) { _, _ -> }
                // A plain vertical list, unlike the wrapping flexbox used for interests.
                it.layoutManager = LinearLayoutManager(context)

                (getCachedView(R.id.textView_profileHeaderRecyclerView_addPhilosophy) as TextView).let { tv ->
                    tv.visibility = View.VISIBLE
                    // Tapping the add-philosophy text opens the edit profile screen.
                    tv.setOnClickListener {
                        startActivity(
                            Intent(
                                context,
                                UserEditProfileActivity::class.java
                            )
                        )
                    }
                    // Same empty-view hookup as interests, with the add-philosophy text.
                    it.setEmptyView(tv)
                }
            }

        }

        (getCachedView(R.id.relativeLayout_profileHeaderRecyclerView_addStory) as RelativeLayout).setOnClickListener {
            // The add-story tile opens the post composer, like the CREATE post action.
            startActivity(
                Intent(
                    context,
                    CreateFeedsActivity::class.java
                )
            )
        }
    }

    /**
     * Binds the photo slider, its tab dots, age, gender and height from the cached details, then
     * passes the current time to both view models through updateProfilePic.
     */
    private fun bindProfileInfo() {

        // Returns before touching any view when no details are cached; afterwards the variable is
        // non-null despite its nullable type.
        val userDetailsDataWrapper: GetUserDetailsResponse? =
            ServiceLocator.sessionComponent.userDetails ?: return

        // The adapter is attached once per view hierarchy; later calls only refill its URL list.
        if ((getCachedView(R.id.viewPager_userProfileFrag_imageSlider) as ViewPager).adapter == null) {
            // Init and Setup profile images viewpager
            (getCachedView(R.id.viewPager_userProfileFrag_imageSlider) as ViewPager).adapter =
                imageSliderAdapter
        }

        // A null or empty image list becomes a single blank entry, so the slider never gets an
        // empty list.
        val images = userDetailsDataWrapper?.data?.images
        if (images != null && images.isNotEmpty()) {
            setImageSliderUrls(images)
        } else {
            // Matches the blank entry imageUrls starts with.
            setImageSliderUrls(arrayListOf(" "))
        }

        // Tab layout setup with view pager
        (getCachedView(R.id.tabLayout_userProfileFrag_tabs) as TabLayout).setupWithViewPager(getCachedView(R.id.viewPager_userProfileFrag_imageSlider) as SquareViewPager)

        // The value is shown as a whole number through toInt then toString.
        userDetailsDataWrapper?.data?.age?.let { //age
            (getCachedView(R.id.textView_userProfileFrag_age) as TextView).text =
                it.toInt().toString()
        }

        // A null gender leaves whatever the gender text already showed.
        userDetailsDataWrapper?.data?.gender?.let {
            (getCachedView(R.id.textView_userProfileFrag_gender) as TextView).text = it
        }

        // Only IndexOutOfBoundsException is caught here; other exceptions from the height text
        // pass through.
        try {
            // let without ?. lets the null case reach the block so the field can be hidden.
            userDetailsDataWrapper?.data?.height.let {
                (getCachedView(R.id.textView_userProfileFrag_height) as TextView).apply {
                    // A missing height hides the field rather than showing an empty label.
                    if (it == null) {
                        visibility = View.GONE
                    } else {
                        // Made visible again because an earlier bind with no height may have
                        // hidden it.
                        visibility = View.VISIBLE
                        // Height is split on "." into feet and a second part, padded to hundredths,
                        // scaled by 0.12 and rounded. For example, "5.5" gives ["5", "5"], and
                        // 50 × 0.12 = 6, so the text is "5'6". A value with no "." reads as whole
                        // feet, so "6" is "6'0".
                        val heightInInch = it.split(".").toTypedArray()
                        (getCachedView(R.id.textView_userProfileFrag_height) as TextView).text =
                            heightInInch[0] + "'" + (heightInInch.getOrElse(1) { "0" }.padEnd(2, '0').toInt() * 0.12f).roundToInt()
                    }
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            // Height without an inches part is read as whole feet above, so none lands here
        }

        // Both view models get the current time, truncated to an Int.
        profileViewModel.updateProfilePic(System.currentTimeMillis().toInt())
        // Same value pattern sent to the other view model, read at a separate moment.
        feedViewModel.updateProfilePic(System.currentTimeMillis().toInt())
    }

    /**
     * Kept so the previous observer can be removed before a new LiveData replaces it on the next
     * bind.
     */
    private var coinsLiveData: UserCoinsPrefLiveData? = null

    /**
     * Loads user coin and set to coin view
     */
    private fun bindCoins() {
        (getCachedView(R.id.tv_my_coins_profile) as TextView).setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)
        // Removing first stops repeated refreshes from stacking observers that would all write the
        // same text.
        coinsLiveData?.removeObservers(viewLifecycleOwner)
        // Reads the stored value under the user_coins_data key of the session preferences.
        coinsLiveData = UserCoinsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "user_coins_data")
        // Tied to the view's lifecycle, so updates stop when the view is destroyed.
        coinsLiveData?.observe(
            viewLifecycleOwner,
            Observer { data -> (getCachedView(R.id.tv_my_coins_profile) as TextView).setUpdatedCoins(data) }
        )
    }

    /**
     * Sets the header buttons: notifications, wallet, the followers and following lists, and the
     * settings icon.
     */
    private fun setupClickListeners() {
        (getCachedView(R.id.imageView_notification_settings) as AppCompatImageView).setOnClickListener {
            // Opens the notification screen from the bell icon.
            startActivity(
                Intent(
                    activity,
                    NotificationActivity::class.java
                )
            )
        }
        (getCachedView(R.id.layout_my_coins) as ConstraintLayout).setOnClickListener {
            // The coins row opens the wallet.
            startActivity(Intent(activity, WalletActivity::class.java))
        }
        (getCachedView(R.id.followers_layout) as LinearLayout).setOnClickListener {
            // tab_position tells FollowersActivity which tab to open: 0 from the followers count
            // here, 1 from the following count below.
            startActivity(
                Intent(
                    activity,
                    FollowersActivity::class.java
                ).putExtra("tab_position", 0)
            )
        }
        (getCachedView(R.id.following_layout) as LinearLayout).setOnClickListener {
            // Same screen as the followers count, opened on tab 1.
            startActivity(
                Intent(
                    activity,
                    FollowersActivity::class.java
                ).putExtra("tab_position", 1)
            )
        }
        (getCachedView(R.id.imageView_userProfileFrag_settings) as AppCompatImageView).setOnClickListener {
            // Disabled on tap so repeated taps before the edit screen appears do not start it
            // again; onResume turns it back on.
            it.isEnabled = false
            // Opens the edit profile screen from the settings icon.
            startActivity(
                Intent(
                    context,
                    UserEditProfileActivity::class.java
                )
            )
        }
    }

    /**
     * Attaches the feed adapter once per view and asks FeedsViewModel to reload its feeds on every
     * call. New posts arrive through the pagedList observer set up in onCreate.
     */
    private fun setupFeedRecycler() {
        // The adapter check stops the list from being reset on each refresh.
        if ((getCachedView(R.id.recyclerView_userProfileFrag_profileRecycler) as RecyclerView).adapter == null) {
            // Init data source and adapter, if not setup
            (getCachedView(R.id.recyclerView_userProfileFrag_profileRecycler) as RecyclerView).adapter =
                feedAdapter
        }
        (getCachedView(R.id.recyclerView_userProfileFrag_profileRecycler) as RecyclerView).layoutManager =
            LinearLayoutManager(context)

        // Runs on every refreshProfile, so each resume reloads the feed list.
        profileViewModel.refreshFeeds()
    }

    /**
     * Rebuilds the whole screen from cached session data. bindProfileInfo and bindUserDetails
     * return early with no cached details. fetchUserDetails and bindCoins replace their earlier
     * observers, so calling this often does not pile up listeners.
     */
    private fun refreshProfile() {
        // Runs first so the slider has its adapter before the tab layout is linked to it.
        bindProfileInfo()
        // The feed list is set up alongside the header fields.
        setupFeedRecycler()
        // Listeners are reassigned each time; a view holds only one click listener, so none
        // accumulate.
        setupClickListeners()
        // Starts watching stored details before the fields are drawn, so later changes redraw the
        // slider and header info.
        fetchUserDetails()
        // Fills the text fields from the same cached details.
        bindUserDetails()
        // Runs last and shows the stored coin count at once before observing changes.
        bindCoins()
    }

    /**
     * Held so the next fetchUserDetails can remove its observer before replacing it.
     */
    private var userDetailsLiveData: UserDetailsPrefLiveData? = null

    /**
     * Watches the stored get_user_details entry; any non-null value redraws the photos and header
     * info, but not the detail fields that bindUserDetails fills.
     */
    private fun fetchUserDetails() {
        // Observed with the fragment as owner rather than the view, so it can outlive a destroyed
        // view until the fragment is destroyed.
        userDetailsLiveData?.removeObservers(this)
        // Reads from the session preferences under the get_user_details key.
        userDetailsLiveData = UserDetailsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "get_user_details")
        // Observed with the fragment as owner, matching the removal above.
        userDetailsLiveData?.observe(
            this,
            Observer {
                // Null values are ignored and only the photos and header info are redrawn.
                if(it != null) bindProfileInfo()
            }
        )
    }

    /**
     * With storage-write permission, the view is rendered to a bitmap and two badges and a logo
     * are drawn along its bottom. The result is saved, and the returned Uri goes to the share
     * sheet. Without permission it asks for it under request code 120, showing an explanation
     * first when the platform says one is due.
     */
    private fun shareProfileAsImage(view: View) {
        // The try wraps every context!! and the !! on the composed bitmap.
        try {
            // checkSelfPermission must return PERMISSION_GRANTED before anything is drawn or
            // saved.
            if (ActivityCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                // Share the view as bitmap
                saveBitmapToUri(
                    context!!,
                    context!!.drawOverlayBottom(
                        viewToBitmap(view),
                        context!!.decodeBitmapResource(R.drawable.google_play_badge),
                        context!!.decodeBitmapResource(R.drawable.ios_badge),
                        context!!.decodeBitmapResource(R.drawable.velvitix_logo_low_res),
                        R.color.backgroundColor
                    )!!
                )?.let { galleryImageUri ->
                    showShareBottomSheet(activity,
                        context!!,
                        galleryImageUri,
                        ""
                    )
                }
            } else {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    requireContext().showPermissionExplanation(
                        context!!.getString(R.string.external_storage_permission_explaination)
                    ) {
                        // The permission request is made only after the user closes the
                        // explanation.
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            120
                        )
                    }
                } else {
                    // Request the permission directly
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        120
                    )
                }
            }
        } catch (e: NullPointerException) {
            // Sharing is dropped when the fragment is detached or the image can't be built
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {

    }

    /**
     * The info header scrolls away with the feed only when apply is true. Setting the layout
     * params back on the view makes the new scroll flag take effect.
     */
    private fun applyAppBarScrollFlags(apply: Boolean) {
        (getCachedView(R.id.constraintLayout_userProfileFrag_infoLayout) as ViewGroup).apply {
            // Throws ClassCastException if the header is not a direct child of an AppBarLayout.
            val params = (getCachedView(R.id.constraintLayout_userProfileFrag_infoLayout) as ViewGroup).layoutParams as AppBarLayout.LayoutParams
            // SCROLL lets the header collapse; NO_SCROLL keeps it fixed.
            if (apply) {
                // Used when the feed has at least one item.
                params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            } else {
                // Used when the feed is empty.
                params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
            }
            // Reassigning the params requests a new layout so the flag change shows.
            this.layoutParams = params
        }
    }

    /**
     * Loads the profile only while attached. Offline it draws whatever is cached. Online with no
     * cached details it shows the dialog and waits for the server. Online with cached details it
     * draws them at once and then fetches fresh ones.
     */
    private fun loadProfile() {
        context?.let { ctx ->
            if (ctx.isOnline()) {
                // With no cached details, refreshProfile would return early, so the dialog covers
                // the wait instead.
                if (ServiceLocator.sessionComponent.userDetails == null) progressHelper.showDialog(true) else refreshProfile()

                // Fetch user status from server, and setup recycler.
                feedViewModel.fetchById(null).observe(
                    this, Observer {
                        // onUserDetailsResponse dismisses the dialog and redraws on success.
                        onUserDetailsResponse(it)
                    }
                )
            } else {
                // Offline only cached data is shown; if none exists the bind methods return early.
                refreshProfile()
            }
        }
    }

    /**
     * Registers an observer on the shared navigation selection. The first time the profile item is
     * chosen, it loads the profile and subscribes to the paged feed list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before the observers are set up below.
        super.onCreate(savedInstanceState)

        // Applies the session language to the fragment's context.
        context?.let { ctx ->
            LocaleWrapper().wrapWithLocale(ctx, ServiceLocator.sessionComponent.language)
        }

        // Owned by the fragment, so selections made while the view is absent are still seen.
        activityViewModel.selectedNavItem.observe(
            this,
            Observer {
                // hasObservers turns this into a one-time setup: after pagedList gains its
                // observer, later profile selections do not add another.
                if (it == R.id.action_user_profile &&
                    !feedViewModel.pagedList.hasObservers()
                ) {
                    // Runs once with the pagedList subscription; onResume covers later reloads.
                    loadProfile()
                    // Each new page list goes to the adapter, and the header's scroll behaviour
                    // follows whether the list is empty.
                    feedViewModel.pagedList.observe(
                        this,
                        Observer { feeds ->
                            feedAdapter.submitList(feeds)

                            // Disable scrolling when there is no feed loaded
                            applyAppBarScrollFlags(feeds.size != 0)
                        }
                    )
                }
            }
        )
    }

    /**
     * Inflates the layout that every getCachedView lookup searches.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    /**
     * Stops the loading dialog when the fragment pauses.
     */
    override fun onPause() {
        // Must call through to the base before the dialog is touched.
        super.onPause()
        // A pending delete or fetch whose reply comes later still calls dismissDialog itself.
        progressHelper.dismissDialog()
    }

    /**
     * Re-enables the settings icon disabled by its click handler. When the session's fetchProfile
     * flag is set, it does a full loadProfile and clears the flag; otherwise it redraws from
     * cache.
     */
    override fun onResume() {
        // Must call through to the base first.
        super.onResume()
        // Logged on every resume through appEventsLogger.
        ServiceLocator.appEventsLogger.logEvent("switch_to_profile")
        (getCachedView(R.id.imageView_userProfileFrag_settings) as AppCompatImageView).isEnabled = true
        // Refresh profile.
        if (ServiceLocator.sessionComponent.fetchProfile) {
            // The flag is cleared only after loadProfile is called, so the next resume uses the
            // cheaper cached redraw.
            loadProfile()
            // Set back to false so only one resume after the flag is raised reloads.
            ServiceLocator.sessionComponent.fetchProfile = false
        } else {
            // Rebuilds from cache without a server request.
            refreshProfile()
        }
    }

    /**
     * Applies the session language again and wires the share-profile icon to a text-only share
     * sheet (Uri.EMPTY). The switch_to_profile event is logged through appComponent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Call through to the base first.
        super.onViewCreated(view, savedInstanceState)
        // Applies the session language once the view exists.
        context?.let { ctx ->
            LocaleWrapper().wrapWithLocale(ctx, ServiceLocator.sessionComponent.language)
        }
        (getCachedView(R.id.imageView_userProfileFrag_shareProfile) as AppCompatImageView).setOnClickListener {
            // Logged before the sheet opens, so cancelled shares are counted too.
            ServiceLocator.appComponent.logEvent("share_profile", null)
            // requireContext throws if tapped while the fragment is detached.
            showShareBottomSheet(activity,
                requireContext(),
                Uri.EMPTY,
                getString(R.string.share_feed)
            )
        }
        // Logged each time a view is created, apart from the log in onResume.
        ServiceLocator.appComponent.logEvent("switch_to_profile", null)
    }

    /**
     * Maps layout ids to found views, so repeated lookups in the bind methods skip findViewById.
     */
    private var cachedViews: HashMap<Int, View>? = null

    /**
     * Must run whenever the view hierarchy goes away, or later lookups would return views from the
     * destroyed layout.
     */
    fun clearCachedViews() {
        // Empties the cache so later lookups search the current view again.
        cachedViews?.clear()
    }

    /**
     * Returns the cached view for an id, or looks it up in the current fragment view and caches
     * it. Nothing is cached on a miss, so an id absent now can still be found later. Returns null
     * when there is no view or no match.
     */
    fun getCachedView(resId: Int): View? {
        // Created on first use.
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        // A hit returns at once without searching the view tree.
        var view: View? = cachedViews!![resId]
        // A miss falls through to findViewById.
        if (view == null) {
            // Returns null without caching when getView is null or the id is absent, so the next
            // call tries again.
            view = getView()?.findViewById<View>(resId) ?: return null
            // Only found views are stored, keyed by their layout id.
            cachedViews!![resId] = view
        }
        // Returns the cached or newly found view.
        return view
    }

    /**
     * Clears the cache so a recreated view is never served views from the old layout.
     */
    override fun onDestroyView() {
        // Call through to the base first.
        super.onDestroyView()
        // After this, the next getCachedView call searches the new view.
        clearCachedViews()
    }

    /**
     * Starts with one blank entry and is shared by reference with imageSliderAdapter.
     */
    private val imageUrls: ArrayList<String> by lazy {
        // Same single blank entry used when there are no images.
        arrayListOf(" ")
    }

    /**
     * Replaces the list contents in place rather than swapping the list, because the adapter was
     * given this list object. It then notifies the adapter to redraw.
     */
    private fun setImageSliderUrls(urls: ArrayList<String>) {
        // Works on the same list object the adapter holds.
        imageUrls.let {
            // Cleared first so the new URLs replace the old ones instead of being added after
            // them.
            it.clear()
            // Adds the new URLs in the same order.
            it.addAll(urls)
        }
        // Without this call the pager would not redraw for the changed list contents.
        imageSliderAdapter.notifyDataSetChanged()
    }
}
