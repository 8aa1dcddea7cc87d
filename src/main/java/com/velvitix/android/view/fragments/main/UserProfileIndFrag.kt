/*
 * Shows a profile built from the user details and coin data cached in sessionComponent: a photo
 * slider with tab dots, age, gender, height, name, job, school, counts, bio, selected interests
 * and philosophies, and the coin balance. A network fetch starts in two cases: when the
 * activity-scoped selected navigation item becomes the profile item and nothing observes the
 * profile view model's pagedList yet, or on resume when sessionComponent.fetchProfile is set.
 * Otherwise resume rebinds from the cache. A successful fetch leads to refreshProfileViews, which
 * binds every section and re-registers two preference-backed LiveData observers, so later writes
 * to stored details or coins redraw the views. All view lookups go through a per-view cache that
 * onDestroyView empties.
 */
package com.velvitix.android.view.fragments.main

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.tabs.TabLayout
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.SquareViewPager
import com.velvitix.android.utils_new.ServiceLocator.appComponent
import com.velvitix.android.utils_new.ServiceLocator.appEventsLogger
import com.velvitix.android.utils_new.ServiceLocator.sessionComponent
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.utils_new.livedata.UserDetailsPrefLiveData
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.view.activities.coins_block.WalletActivity
import com.velvitix.android.view.activities.profile.FollowersActivity
import com.velvitix.android.view.activities.profile.NotificationActivity
import com.velvitix.android.view.activities.profile.UserEditProfileActivity

import app.res.id.ResourceIds
import app.ui.pager.UserProfileImagesAdapter
import app.feed.adapter.InterestsAdapter2
import app.feed.adapter.PhilosophyAdapter
import app.viewmodel.FeedsViewModel
import app.viewmodel.PresenceViewModel
import app.viewmodel.ProfileViewModel

import kotlin.math.roundToInt

/**
 * Several lazy members call context!! or activity!!, so each must first be read while the fragment
 * is attached.
 */
class UserProfileIndFrag : Fragment() {
    // Caches view lookups until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Kept so bindCoinsBalance can detach the previous instance's observers before it creates a
     * new one.
     */
    private var coinsLiveData: UserCoinsPrefLiveData? = null
    /**
     * Kept for the same reason as coinsLiveData, and used by loadUserDetails.
     */
    private var userDetailsLiveData: UserDetailsPrefLiveData? = null
    /**
     * A fragment-scoped FeedsViewModel; only updateProfilePic is called on it here.
     */
    private val profileViewModel by lazy { ViewModelProvider(this).get(FeedsViewModel::class.java) }
    /**
     * A fragment-scoped ProfileViewModel. It supplies the fetch LiveData, the pagedList whose
     * observers gate the navigation-triggered fetch, and updateProfilePic.
     */
    private val userDetailsViewModel by lazy { ViewModelProvider(this).get(ProfileViewModel::class.java) }
    /**
     * Shown only when a fetch starts with no cached details. It is dismissed on the first response
     * and on every pause.
     */
    private val progressDialog by lazy { LoadingDialog(context!!) }
    /**
     * Scoped to the host activity, so selectedNavItem is the same object any other user of that
     * activity's PresenceViewModel sees.
     */
    private val activityViewModel by lazy {
        ViewModelProvider(activity!!).get(PresenceViewModel::class.java)
    }
    /**
     * Built around the imagePaths list instance itself, so setImagePaths must change that list in
     * place rather than replace it. Page clicks do nothing.
     */
    private val imageSliderAdapter by lazy {
        UserProfileImagesAdapter(Glide.with(this), imagePaths, context, onItemClick = {})
    }
    /**
     * Starts with one single-space entry, and bindProfileSummary falls back to the same one-entry
     * list, so the slider still has one page when there are no photos.
     */
    private val imagePaths by lazy { arrayListOf<String>(" ") }

    /**
     * Clearing and refilling keeps the list instance the adapter holds; notifyDataSetChanged then
     * redraws every page.
     */
    private fun setImagePaths(urls: ArrayList<String>) {
        imagePaths.clear()
        imagePaths.addAll(urls)
        imageSliderAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_india_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, the cache would keep returning views from the destroyed layout after the
        // view is recreated.
        clearFindViewByIdCache()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the session language through LocaleWrapper before any view exists; onViewCreated
        // repeats the same step.
        context?.let {
            val localeWrapper = LocaleWrapper()
            val localeToSwitchTo = sessionComponent.language
            localeWrapper.wrapWithLocale(it, localeToSwitchTo)
        }
        // The fragment, not its view, owns this observer, so it stays active across view
        // recreation. It fetches only for the profile item and only while pagedList has no
        // observers.
        activityViewModel.selectedNavItem.observe(this, Observer {
            if (it != null && it == R.id.action_user_profile && !userDetailsViewModel.pagedList.hasObservers()) fetchUserDetails()
        })
    }

    /**
     * When offline, it just rebinds from the cached details. When online, it shows the dialog if
     * nothing is cached, or else draws the cached data at once, then observes a new fetch whose
     * emissions go to deliverUserDetailsResponse. Each call adds one more observer owned by the
     * fragment.
     */
    private fun fetchUserDetails() {
        context?.let {
            val isOnline = it.isOnline()
            if (isOnline) {
                val cachedUserDetails = sessionComponent.userDetails
                if (cachedUserDetails == null) progressDialog.showDialog(true) else refreshProfileViews()
                userDetailsViewModel.fetchById(null).observe(this, Observer { response ->
                    deliverUserDetailsResponse(response)
                })
            } else
                refreshProfileViews()
        }
    }

    /**
     * The dialog is dismissed on every emission. A null payload returns early, and an unsuccessful
     * one leaves the views untouched. The cast assumes the payload is a GetUserDetailsResponse. On
     * success, views are rebound from sessionComponent.userDetails, not from this response object.
     */
    private fun deliverUserDetailsResponse(response: ApiResponse) {
        progressDialog.dismissDialog()
        val userDetailsResponse = (response.response ?: return) as GetUserDetailsResponse
        if (userDetailsResponse.success) {
            refreshProfileViews()
        }
    }

    /**
     * Returns without touching any view when no details are cached. Null age or gender values
     * leave the previous text in place, while a null height hides its row. The two
     * updateProfilePic calls run on every pass.
     */
    private fun bindProfileSummary() {
        val userDetailsResponse = (sessionComponent.userDetails ?: return)

        // The adapter is attached only on the first pass; later passes reuse it through
        // setImagePaths.
        if ((findCachedViewById(ResourceIds.viewPager_userProfileFrag_imageSlider) as SquareViewPager).adapter == null)
            (findCachedViewById(ResourceIds.viewPager_userProfileFrag_imageSlider) as SquareViewPager).adapter =
                imageSliderAdapter
        // This local shadows the lazy imagePaths field. A null or empty list falls back to the
        // one-space placeholder page.
        val imagePaths = userDetailsResponse.data?.images
        if (imagePaths != null && imagePaths.isNotEmpty())
            setImagePaths(imagePaths)
        else
            setImagePaths(arrayListOf(" "))

        (findCachedViewById(ResourceIds.tabLayout_userProfileFrag_tabs) as TabLayout)
            .setupWithViewPager(findCachedViewById(ResourceIds.viewPager_userProfileFrag_imageSlider) as SquareViewPager?)
        userDetailsResponse.data?.age?.let { age -> (findCachedViewById(ResourceIds.textView_userProfileFrag_age) as TextView).text = age.toInt().toString() }
        userDetailsResponse.data?.gender?.let { gender ->
            (findCachedViewById(ResourceIds.textView_userProfileFrag_gender) as TextView).text = gender
        }
        try {
            val heightText = userDetailsResponse.data?.height
            // Visibility follows only nullness, so an empty height string still shows the row.
            if (heightText == null)
                (findCachedViewById(ResourceIds.textView_userProfileFrag_height) as TextView).visibility =
                    View.GONE
            else {
                (findCachedViewById(ResourceIds.textView_userProfileFrag_height) as TextView).visibility =
                    View.VISIBLE
                // Splits on the dot, so "5.75" gives ["5", "75"] and 75 * 0.12 = 9, shown as 5'9.
                // A one-digit fraction such as "5.1" pads to 10, and 10 * 0.12 = 1.2 rounds to 1,
                // shown as 5'1.
                val ft = heightText.split(".").toTypedArray()
                // The height string is read as feet, a dot, then hundredths scaled by 0.12 and
                // rounded, so "5.5" gives 50 * 0.12 = 6, shown as 5'6, and "6" shows as 6'0.
                val finalHeight = "${ft[0]}'${(ft.getOrElse(1) { "0" }.padEnd(2, '0').toInt() * 0.12f).roundToInt()}"
                (findCachedViewById(ResourceIds.textView_userProfileFrag_height) as TextView).text =
                    finalHeight
            }
        } catch (e: IndexOutOfBoundsException) {
            // a height without a fractional part is read as whole feet above, so none lands here
        }

        // toInt keeps only the low 32 bits of the millisecond clock, so the value is no readable
        // time, but it changes from one refresh to the next.
        profileViewModel.updateProfilePic(System.currentTimeMillis().toInt())
        userDetailsViewModel.updateProfilePic(System.currentTimeMillis().toInt())
    }

    /**
     * Draws the stored coin data at once, then observes a fresh preference LiveData on
     * "user_coins_data" so later writes redraw the balance. viewLifecycleOwner throws when no view
     * exists, so this needs a live view.
     */
    private fun bindCoinsBalance() {
        (findCachedViewById(ResourceIds.tv_my_coins_profile) as TextView).setUpdatedCoins(
            sessionComponent.userCoinsData
        )
        // Removing the old observers first stops each refresh from stacking another observer on
        // the same TextView.
        coinsLiveData?.removeObservers(viewLifecycleOwner)
        coinsLiveData = UserCoinsPrefLiveData(sessionComponent.userPrefs, "user_coins_data")
        coinsLiveData!!.observe(
            viewLifecycleOwner,
            Observer {
                (findCachedViewById(ResourceIds.tv_my_coins_profile) as TextView).setUpdatedCoins(it)
            })
    }

    /**
     * Job title, school and bio share one pattern. A non-blank value is shown in the normal text
     * color. A null or blank value shows an "add" prompt in the accent color, which opens
     * UserEditProfileActivity when tapped.
     */
    @SuppressLint("SetTextI18n")
    private fun bindProfileSections() {
        val userDetailsResponse = (sessionComponent.userDetails ?: return)

        // The name overwrites the view only when it is non-null.
        userDetailsResponse.data?.name?.let {
            (findCachedViewById(ResourceIds.textView_userProfileFrag_userName) as TextView).text = it
        }
        val jobTitle = userDetailsResponse.data?.jobTitle
        if (!jobTitle.isNullOrBlank()) {
            (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_jobTitle) as TextView).text =
                jobTitle
            // The color is set only while attached; the text above is set either way.
            context?.let {
                (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_jobTitle) as TextView)
                    .setTextColor(it.resources.getColor(R.color.chat_header_textColor))
            }
        } else {
            context?.let {
                (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_jobTitle) as TextView)
                    .setTextColor(it.resources.getColor(R.color.colorAccent))
                (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_jobTitle) as TextView)
                    .text = getString(R.string.add_job_title)
            }
            (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_jobTitle) as TextView)
                .setOnClickListener { startActivity(Intent(context, UserEditProfileActivity::class.java)) }
        }

        val school = userDetailsResponse.data?.school
        // Same pattern as the job title, applied to the school row.
        if (!school.isNullOrBlank()) {
            (findCachedViewById(ResourceIds.textView_profileRecyclerView_SchoolCollege) as TextView).text =
                school
            context?.let {
                (findCachedViewById(ResourceIds.textView_profileRecyclerView_SchoolCollege) as TextView)
                    .setTextColor(it.resources.getColor(R.color.chat_header_textColor))
            }
        } else {
            context?.let {
                (findCachedViewById(ResourceIds.textView_profileRecyclerView_SchoolCollege) as TextView)
                    .setTextColor(it.resources.getColor(R.color.colorAccent))
                (findCachedViewById(ResourceIds.textView_profileRecyclerView_SchoolCollege) as TextView).text =
                    getString(R.string.add_school_college)
            }
            (findCachedViewById(ResourceIds.textView_profileRecyclerView_SchoolCollege) as TextView)
                .setOnClickListener { startActivity(Intent(context, UserEditProfileActivity::class.java)) }
        }

        // Follower, following, like and heart counts default to 0.
        val followers = userDetailsResponse.data?.followersCount ?: 0
        val following = userDetailsResponse.data?.followingCount ?: 0
        val feedLikes = userDetailsResponse.data?.feedLikes ?: 0
        val heart_count = userDetailsResponse.data?.heartsCount ?: 0
        (findCachedViewById(ResourceIds.textView_count_followers) as TextView).text = followers.toString()
        (findCachedViewById(ResourceIds.textView_count_following) as TextView).text = following.toString()
        (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_likeCount) as TextView).text = feedLikes.toString()
        (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_heartCount) as TextView).text = heart_count.toString()

        val aboutMe = userDetailsResponse.data?.aboutMe
        // The about-me title and divider appear only together with a non-blank bio.
        if (!aboutMe.isNullOrBlank()) {
            (findCachedViewById(ResourceIds.tv_about_me_title) as TextView).visibility = View.VISIBLE
            findCachedViewById(ResourceIds.view_line_about_me)!!.visibility = View.VISIBLE
            (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_bio) as TextView).text =
                aboutMe
            context?.let {
                (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_bio) as TextView)
                    .setTextColor(it.resources.getColor(R.color.chat_header_textColor))
            }
        } else {
            (findCachedViewById(ResourceIds.tv_about_me_title) as TextView).visibility = View.GONE
            findCachedViewById(ResourceIds.view_line_about_me)!!.visibility = View.GONE
            context?.let {
                (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_bio) as TextView)
                    .setTextColor(it.resources.getColor(R.color.colorAccent))
                (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_bio) as TextView).text =
                    getString(R.string.add_bio)
            }
            (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_bio) as TextView)
                .setOnClickListener { startActivity(Intent(context, UserEditProfileActivity::class.java)) }
        }
        // Keeps only entries whose selected is true, copied into a new list. If interests is null,
        // the whole block is skipped and the section keeps its previous state. An empty filtered
        // list hides the title and divider. The add prompt is made visible and clickable here and
        // handed to EmptyRecyclerView as its empty view.
        userDetailsResponse.data?.interests?.filterTo(arrayListOf()) { it.selected == true }?.apply {
            if (isEmpty()) {
                (findCachedViewById(ResourceIds.tv_interests_title) as TextView).visibility = View.GONE
                findCachedViewById(ResourceIds.view_line_interests)!!.visibility = View.GONE
            } else {
                (findCachedViewById(ResourceIds.tv_interests_title) as TextView).visibility = View.VISIBLE
                findCachedViewById(ResourceIds.view_line_interests)!!.visibility = View.VISIBLE
            }
            (findCachedViewById(ResourceIds.recyclerView_profileHeaderRecyclerView_interests) as EmptyRecyclerView).adapter =
                InterestsAdapter2(this)
            (findCachedViewById(ResourceIds.recyclerView_profileHeaderRecyclerView_interests) as RecyclerView).layoutManager =
                FlexboxLayoutManager(context).apply {
                    // Chips run left to right, wrap onto new lines, and start at the left edge.
                    flexDirection = FlexDirection.ROW
                    flexWrap = FlexWrap.WRAP
                    justifyContent = JustifyContent.FLEX_START
                }
            (findCachedViewById(ResourceIds.recyclerView_profileHeaderRecyclerView_interests) as EmptyRecyclerView).setEmptyView(
                (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_addInterests) as TextView).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        startActivity(
                            Intent(
                                this@UserProfileIndFrag.context,
                                UserEditProfileActivity::class.java
                            )
                        )
                    }
                })
        }
        // Same selected-only filter and empty-state handling as interests, but in a vertical list.
        // The adapter is built with editable = false and a listener that ignores events.
        userDetailsResponse.data?.myPhilosophy?.filterTo(arrayListOf()) { it.selected == true }
            ?.apply {
                if (isEmpty()) {
                    (findCachedViewById(ResourceIds.tv_philosophy_title) as TextView).visibility =
                        View.GONE
                    findCachedViewById(ResourceIds.view_line_philosophy)!!.visibility = View.GONE
                } else {
                    (findCachedViewById(ResourceIds.tv_philosophy_title) as TextView).visibility =
                        View.VISIBLE
                    findCachedViewById(ResourceIds.view_line_philosophy)!!.visibility = View.VISIBLE
                }
                (findCachedViewById(ResourceIds.recyclerView_profileHeaderRecyclerView_myPhilosophy) as EmptyRecyclerView).adapter =
                    PhilosophyAdapter(context, this, editable = false, listener = { _, _ -> })
                (findCachedViewById(ResourceIds.recyclerView_profileHeaderRecyclerView_myPhilosophy) as RecyclerView).layoutManager =
                    LinearLayoutManager(context)
                (findCachedViewById(ResourceIds.recyclerView_profileHeaderRecyclerView_myPhilosophy) as EmptyRecyclerView)
                    .setEmptyView(
                        (findCachedViewById(ResourceIds.textView_profileHeaderRecyclerView_addPhilosophy) as TextView)
                            .apply {
                                visibility = View.VISIBLE
                                setOnClickListener {
                                    startActivity(
                                        Intent(
                                            this@UserProfileIndFrag.context,
                                            UserEditProfileActivity::class.java
                                        )
                                    )
                                }
                            })
            }
    }

    /**
     * Runs on every refresh. setOnClickListener replaces any earlier listener, so repeat calls
     * don't stack. The followers and following rows open the same activity and differ only in the
     * tab_position extra, 0 or 1.
     */
    private fun setupClickListeners() {
        (findCachedViewById(ResourceIds.imageView_notification_settings) as AppCompatImageView).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    NotificationActivity::class.java
                )
            )
        }
        (findCachedViewById(ResourceIds.layout_my_coins) as ConstraintLayout).setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    WalletActivity::class.java
                )
            )
        }
        (findCachedViewById(ResourceIds.followers_layout) as LinearLayout).setOnClickListener {
            startActivity(
                Intent(activity, FollowersActivity::class.java)
                    .putExtra("tab_position", 0)
            )
        }
        (findCachedViewById(ResourceIds.following_layout) as LinearLayout).setOnClickListener {
            startActivity(
                Intent(activity, FollowersActivity::class.java)
                    .putExtra("tab_position", 1)
            )
        }
        (findCachedViewById(ResourceIds.imageView_userProfileFrag_settings) as AppCompatImageView)
            .setOnClickListener {
                // A disabled view ignores clicks, so later taps do nothing until onResume
                // re-enables the button.
                it.isEnabled = false
                startActivity(Intent(context, UserEditProfileActivity::class.java))
            }
    }

    private fun setupPlaceholder() {
    }

    /**
     * Rebinds every section from the cached details. loadUserDetails and bindCoinsBalance register
     * observers on viewLifecycleOwner, so this must run while a view exists. Because
     * loadUserDetails follows bindProfileSummary, the summary is drawn now and again on each
     * stored-details emission.
     */
    private fun refreshProfileViews() {
        bindProfileSummary()
        setupPlaceholder()
        setupClickListeners()
        loadUserDetails()
        bindProfileSections()
        bindCoinsBalance()
    }

    /**
     * Rebinds the summary whenever the "get_user_details" preference emits a non-null value. The
     * observer is tied to the view lifecycle.
     */
    private fun loadUserDetails() {
        // Dropping the previous instance's observers keeps repeated refreshes from adding one
        // observer each.
        userDetailsLiveData?.removeObservers(viewLifecycleOwner)
        val liveData = UserDetailsPrefLiveData(
            sessionComponent.userPrefs,
            "get_user_details"
        )
        userDetailsLiveData = liveData
        liveData.observe(viewLifecycleOwner, Observer {
            if (it != null) bindProfileSummary()
        })
    }

    fun clearFindViewByIdCache() {
        // The map itself is kept, so the next lookups refill it from the new view.
        viewCache?.clear()
    }

    /**
     * Creates the map on first use and returns a cached view when one exists. Otherwise it
     * searches the current root view and stores the result. A miss is stored as null and searched
     * again next time. With no view, it returns null without caching, and the non-null casts at
     * the call sites then throw.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
    }

    override fun onPause() {
        super.onPause()
        // Closing the dialog here keeps it from staying up while the fragment is not in front;
        // resume does not reopen it.
        progressDialog.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume through appEventsLogger; onViewCreated logs the same event name
        // through appComponent.
        appEventsLogger.logEvent("switch_to_profile")
        (findCachedViewById(ResourceIds.imageView_userProfileFrag_settings) as AppCompatImageView).isEnabled =
            true
        // The flag is cleared right after the fetch starts, not when it completes, so only this
        // resume fetches. Later resumes rebind from the cache.
        if (sessionComponent.fetchProfile) {
            fetchUserDetails()
            sessionComponent.fetchProfile = false
        } else refreshProfileViews()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Repeats the locale wrapping from onCreate now that the view exists.
        context?.let {
            val localeWrapper = LocaleWrapper()
            val localeToSwitchTo = sessionComponent.language
            localeWrapper.wrapWithLocale(it, localeToSwitchTo)
        }

        (findCachedViewById(ResourceIds.imageView_userProfileFrag_shareProfile) as AppCompatImageView)
            .setOnClickListener {
                // Logs the event, then opens the share sheet with Uri.EMPTY and the share_feed
                // text, but only while an activity is attached.
                appComponent.logEvent("share_profile", null)
                activity?.let {
                    showShareBottomSheet(it,
                        context!!,
                        Uri.EMPTY,
                        getString(R.string.share_feed)
                    )
                }
            }
        appComponent.logEvent("switch_to_profile", null)
    }
}
