/*
 * Shows the signed-in user's own profile screen: an image pager with tab dots, age, gender and
 * height, job title, school, bio, selected interests and philosophies, and a coin balance. Every
 * bind reads the user details cached in ServiceLocator.sessionComponent rather than a response
 * object, so fetching and binding are separate steps. fetchProfile asks ProfileViewModel for fresh
 * details and calls bindAll when the response reports success. onResume either fetches (when the
 * session's fetchProfile flag is set, which it then clears) or binds from the cache, and a
 * nav-item change in the activity-scoped PresenceViewModel also triggers a fetch. Two
 * preference-backed LiveData observers keep details and coins current after a bind, and each is
 * replaced rather than stacked when bindAll runs again.
 */
package com.velvitix.android.view.fragments.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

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
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.SquareViewPager
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.utils_new.livedata.UserDetailsPrefLiveData
import com.velvitix.android.view.activities.profile.UserEditProfileActivity

import app.res.id.ResourceIds
import app.feed.adapter.InterestsAdapter2
import app.feed.adapter.PhilosophyAdapter
import app.ui.pager.UserProfileImagesAdapter
import app.viewmodel.FeedsViewModel
import app.viewmodel.PresenceViewModel
import app.viewmodel.ProfileViewModel

/**
 * View lookups all go through requireView(), which throws when there is no view, so every bind
 * method must run only while the view exists.
 */
class UserProfileHostFrag : Fragment() {

    /**
     * Scoped to this fragment, so it is created and cleared with it; bindProfileDetails calls
     * updateProfilePic on both this and profileViewModel.
     */
    private val feedsViewModel: FeedsViewModel by lazy {
        ViewModelProvider(this).get(FeedsViewModel::class.java)
    }

    private val profileViewModel: ProfileViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    /**
     * Created on first use with context!!, so the first showDialog or dismissDialog call must
     * happen while the fragment is attached; onPause and handleUserDetailsResponse both dismiss
     * it.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(context!!)
    }

    /**
     * Scoped to the host activity, so selectedNavItem is shared with other fragments of that
     * activity; first read in onCreate, when activity is already set.
     */
    private val presenceViewModel: PresenceViewModel by lazy {
        ViewModelProvider(activity!!).get(PresenceViewModel::class.java)
    }

    //ViewPager adapter for showing profile images
    private val imagePagerAdapter: UserProfileImagesAdapter by lazy {
        // Built with the same imageList instance that updateImages later clears and refills; the
        // trailing lambda does nothing.
        UserProfileImagesAdapter(Glide.with(this), imageList, context) {
        }
    }

    /**
     * Starts as one entry holding a single space, the same value bindProfileDetails uses when the
     * user has no images, so the list handed to the pager never holds zero entries.
     */
    private val imageList: ArrayList<String> by lazy {
        arrayListOf(" ")
    }

    /**
     * Kept so bindCoins can remove its previous observers before adding a new LiveData; typed as
     * LiveData<*> because only removeObservers and observe are needed on it.
     */
    private var coinsLiveData: LiveData<*>? = null

    /**
     * Same role for observeUserDetails, whose observers are owned by the fragment rather than its
     * view.
     */
    private var userDetailsLiveData: LiveData<*>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called with the session language before any view exists; onViewCreated repeats the call.
        context?.let { LocaleWrapper().wrapWithLocale(it, ServiceLocator.sessionComponent.language) }
        // Owned by the fragment, so it fires on each nav-item change while started, and LiveData
        // also delivers an already-set value when the fragment first starts, which triggers a
        // fetch.
        presenceViewModel.selectedNavItem.observe(this, Observer {
            fetchProfile()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_host_profile, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Keeps the loading dialog from staying up while the fragment is not in front.
        loadingDialog.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // The settings click handler disables the button to block a second launch; returning to
        // this screen turns it back on.
        requireView().findViewById<AppCompatImageView>(ResourceIds.imageView_userProfileFrag_settings).isEnabled = true
        // The session flag is consumed once: it causes a network fetch and is reset, while a
        // normal resume rebinds from the cached details without a request.
        if (ServiceLocator.sessionComponent.fetchProfile) {
            fetchProfile()
            ServiceLocator.sessionComponent.fetchProfile = false
        } else {
            bindAll()
        }

    }

    private fun fetchProfile() {
        // Does nothing when detached, since context is null then.
        context?.run {
            if (this.isOnline()) {
                // With no cached details the loading dialog covers the wait; with cached details
                // they are shown at once and then rebound when the response arrives.
                if (ServiceLocator.sessionComponent.userDetails == null) {
                    loadingDialog.showDialog(true)
                } else {
                    bindAll()
                }
                // A new observer is added on each call and owned by the fragment; fetchById is
                // passed null.
                profileViewModel.fetchById(null).observe(this@UserProfileHostFrag,
                    Observer {
                        handleUserDetailsResponse(it)
                    }
                )
            } else {
                // Offline, only the cached details are shown and no dialog is opened.
                bindAll()
            }
        }
    }

    private fun handleUserDetailsResponse(apiResponse: ApiResponse) {
        // The dialog closes for every response, even failed or empty ones; the UI is rebound only
        // when the cast response reports success, and bindAll then reads the session copy, not
        // resp.
        loadingDialog.dismissDialog()
        apiResponse.response?.let {
            // Unchecked cast: a response of any other type throws ClassCastException here.
            val resp = it as GetUserDetailsResponse
            if (resp.success) {
                bindAll()
            }
        }
    }

    private fun bindProfileHeader() {
        // Skips all header binding when the session holds no details, leaving whatever the layout
        // or an earlier bind set.
        ServiceLocator.sessionComponent.userDetails?.let { userDetailsResponse ->

            val userName = userDetailsResponse.data?.name
            userName?.let {
                requireView().findViewById<TextView>(ResourceIds.textView_userProfileFrag_userName).text = it
            }

            //set up clickable job title
            if (userDetailsResponse.data?.jobTitle != null && userDetailsResponse.data?.jobTitle!!.isNotBlank() && userDetailsResponse.data?.jobTitle!!.isNotEmpty()) {
                // A non-blank title is shown in the normal text colour; null, empty or blank falls
                // to the else branch, which shows the add-job-title prompt in the accent colour
                // and makes it open the edit screen.
                requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_jobTitle).text =
                    userDetailsResponse.data?.jobTitle
                context?.apply {
                    requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_jobTitle)
                        .setTextColor(resources.getColor(R.color.chat_header_textColor))
                }
            } else {
                context?.apply {
                    requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_jobTitle)
                        .setTextColor(resources.getColor(R.color.colorAccent))
                    requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_jobTitle).text =
                        getString(R.string.add_job_title)
                }
                requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_jobTitle)
                    .setOnClickListener {
                        startActivity(Intent(context, UserEditProfileActivity::class.java))
                    }
            }

            //set up clickable school/college names
            if (userDetailsResponse.data?.school != null && userDetailsResponse.data?.school!!.isNotEmpty() && userDetailsResponse.data?.school!!.isNotBlank()) {
                // Same pattern as the job title, with the add-school prompt.
                requireView().findViewById<TextView>(ResourceIds.textView_profileRecyclerView_SchoolCollege).text =
                    userDetailsResponse.data?.school
                context?.apply {
                    requireView().findViewById<TextView>(ResourceIds.textView_profileRecyclerView_SchoolCollege)
                        .setTextColor(resources.getColor(R.color.chat_header_textColor))
                }
            } else {
                context?.apply {
                    requireView().findViewById<TextView>(ResourceIds.textView_profileRecyclerView_SchoolCollege)
                        .setTextColor(resources.getColor(R.color.colorAccent))
                    requireView().findViewById<TextView>(ResourceIds.textView_profileRecyclerView_SchoolCollege).text =
                        getString(R.string.add_school_college)
                }
                requireView().findViewById<TextView>(ResourceIds.textView_profileRecyclerView_SchoolCollege)
                    .setOnClickListener {
                        startActivity(Intent(context, UserEditProfileActivity::class.java))
                    }
            }

            //set up clickable bio
            if (userDetailsResponse.data?.aboutMe != null && userDetailsResponse.data?.aboutMe!!.isNotBlank() && userDetailsResponse.data?.aboutMe!!.isNotEmpty()) {
                // The bio also controls its title and divider: both are shown with a non-blank bio
                // and hidden otherwise, while the bio text view itself stays in place to hold the
                // prompt.
                requireView().findViewById<TextView>(ResourceIds.tv_about_me_title).visibility = View.VISIBLE
                requireView().findViewById<View>(ResourceIds.view_line_about_me).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_bio).text =
                    userDetailsResponse.data?.aboutMe
                context?.apply {
                    requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_bio)
                        .setTextColor(resources.getColor(R.color.chat_header_textColor))
                }
            } else {
                requireView().findViewById<TextView>(ResourceIds.tv_about_me_title).visibility = View.GONE
                requireView().findViewById<View>(ResourceIds.view_line_about_me).visibility = View.GONE
                context?.apply {
                    requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_bio)
                        .setTextColor(resources.getColor(R.color.colorAccent))
                    requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_bio).text =
                        getString(R.string.add_bio)
                }
                requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_bio)
                    .setOnClickListener {
                        startActivity(Intent(context, UserEditProfileActivity::class.java))
                    }
            }

            //set up Interests recyclerView
            userDetailsResponse.data?.interests?.let { interests ->
                val selectedList = interests.filter { it.selected }
                // Only items with selected set are listed; with none, the section title and
                // divider are hidden. A null interests list skips this whole block and leaves the
                // section as it was.
                if (selectedList.isEmpty()) {
                    requireView().findViewById<TextView>(ResourceIds.tv_interests_title).visibility = View.GONE
                    requireView().findViewById<View>(ResourceIds.view_line_interests).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(ResourceIds.tv_interests_title).visibility = View.VISIBLE
                    requireView().findViewById<View>(ResourceIds.view_line_interests).visibility = View.VISIBLE
                }
                requireView().findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_profileHeaderRecyclerView_interests).apply {
                    adapter = InterestsAdapter2(selectedList)
                    // Items are laid out in rows that wrap and start from the left, so several
                    // short labels share a line.
                    layoutManager = FlexboxLayoutManager(this@UserProfileHostFrag.context).apply {
                        flexDirection = FlexDirection.ROW
                        flexWrap = FlexWrap.WRAP
                        justifyContent = JustifyContent.FLEX_START
                    }
                    // The add-interests text is made visible and clickable, then handed to the
                    // EmptyRecyclerView through setEmptyView.
                    val emptyView = requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_addInterests)
                        .apply {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                startActivity(Intent(this@UserProfileHostFrag.context, UserEditProfileActivity::class.java))
                            }
                        }
                    setEmptyView(emptyView)
                }
            }

            //set up Philosophy adapter
            userDetailsResponse.data?.myPhilosophy?.let { myPhilosophy ->
                val selectedList = myPhilosophy.filter { it.selected }
                // Same rules as interests, applied to the selected philosophies in a vertical
                // list.
                if (selectedList.isEmpty()) {
                    requireView().findViewById<TextView>(ResourceIds.tv_philosophy_title).visibility = View.GONE
                    requireView().findViewById<View>(ResourceIds.view_line_philosophy).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(ResourceIds.tv_philosophy_title).visibility = View.VISIBLE
                    requireView().findViewById<View>(ResourceIds.view_line_philosophy).visibility = View.VISIBLE
                }
                requireView().findViewById<EmptyRecyclerView>(ResourceIds.recyclerView_profileHeaderRecyclerView_myPhilosophy).apply {
                    adapter = PhilosophyAdapter(this@UserProfileHostFrag.context, selectedList, false) { _, _ -> }
                    layoutManager = LinearLayoutManager(this@UserProfileHostFrag.context)
                    val emptyView = requireView().findViewById<TextView>(ResourceIds.textView_profileHeaderRecyclerView_addPhilosophy)
                        .apply {
                            visibility = View.VISIBLE
                            setOnClickListener {
                                startActivity(Intent(this@UserProfileHostFrag.context, UserEditProfileActivity::class.java))
                            }
                        }
                    setEmptyView(emptyView)
                }
            }
        }
    }

    private fun bindProfileDetails() {
        ServiceLocator.sessionComponent.userDetails?.let { userDetailsResponse ->
            if (requireView().findViewById<SquareViewPager>(ResourceIds.viewPager_userProfileFrag_imageSlider).adapter == null)
                requireView().findViewById<SquareViewPager>(ResourceIds.viewPager_userProfileFrag_imageSlider).adapter =
                    imagePagerAdapter
            // A null or empty image list becomes a single-space entry, so the pager and the tab
            // dots keep one page.
            userDetailsResponse.data?.images?.takeIf { it.isNotEmpty() }?.let {
                updateImages(it)
            } ?: run {
                updateImages(arrayListOf(" "))
            }
            // Linked to the pager on every bind so the tabs follow the current page count.
            requireView().findViewById<TabLayout>(ResourceIds.tabLayout_userProfileFrag_tabs).setupWithViewPager(
                requireView().findViewById<SquareViewPager>(ResourceIds.viewPager_userProfileFrag_imageSlider)
            )

            // Age is converted with toInt before display; a null age leaves the text unchanged, as
            // does a null gender below.
            userDetailsResponse.data?.age?.toInt()?.let { age ->
                requireView().findViewById<TextView>(ResourceIds.textView_userProfileFrag_age).text = age.toString()
            }
            userDetailsResponse.data?.gender?.let { gender ->
                requireView().findViewById<TextView>(ResourceIds.textView_userProfileFrag_gender).text = gender
            }
            try {
                // Plain let, not ?.let, so a null height reaches the block and hides the field
                // instead of leaving the old text.
                userDetailsResponse.data?.height.let { height ->
                    if (height == null) {
                        requireView().findViewById<TextView>(ResourceIds.textView_userProfileFrag_height).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(ResourceIds.textView_userProfileFrag_height).visibility = View.VISIBLE
                        // The part after the dot is padded to hundredths, scaled by 0.12 and
                        // rounded. For example, "5.50" and "5.5" give 5'6 (0.12 × 50 = 6), and
                        // "5.11" gives 5'1 (1.32 rounds to 1). "6" gives 6'0.
                        val splitArray = height.split(".")
                        requireView().findViewById<TextView>(ResourceIds.textView_userProfileFrag_height).text = splitArray[0] + "'" + Math.round(
                            0.12f * splitArray.getOrElse(1) { "0" }.padEnd(2, '0').toInt()
                        )
                    }
                }

            } catch (e: IndexOutOfBoundsException) {

            }
            // currentTimeMillis is a Long and toInt keeps only its low 32 bits, so the value
            // changes from bind to bind but can be negative; each view model gets its own clock
            // read.
            feedsViewModel.updateProfilePic(System.currentTimeMillis().toInt())
            profileViewModel.updateProfilePic(System.currentTimeMillis().toInt())
        }
    }

    private fun updateImages(newList: ArrayList<String>) {
        // Mutates the list instance the adapter was built with rather than replacing it, then
        // notifies the adapter; the first call here is also what creates imagePagerAdapter.
        imageList.clear()
        imageList.addAll(newList)
        imagePagerAdapter.notifyDataSetChanged()
    }

    private fun bindCoins() {
        // Shows the cached coin value at once; the observer below then updates the same view when
        // the preference under user_coins_data changes.
        requireView().findViewById<TextView>(ResourceIds.tv_my_coins_profile).setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)
        // Tied to the view lifecycle, so these observers end in onDestroyView. Each bindAll call
        // replaces the previous one.
        coinsLiveData?.removeObservers(viewLifecycleOwner)
        UserCoinsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "user_coins_data").also { coinsLiveData = it }.observe(
            viewLifecycleOwner, Observer { it ->
                requireView().findViewById<TextView>(ResourceIds.tv_my_coins_profile).setUpdatedCoins(it)
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let { LocaleWrapper().wrapWithLocale(it, ServiceLocator.sessionComponent.language) }
        // The click logs an event first, then opens the share sheet with Uri.EMPTY and the
        // share_feed string; it needs the activity, and context!! requires the fragment to still
        // be attached.
        requireView().findViewById<AppCompatImageView>(ResourceIds.imageView_userProfileFrag_shareProfile).apply {
            setOnClickListener {
                ServiceLocator.appComponent.logEvent("share_profile", null)
                activity?.run { showShareBottomSheet(this, this@UserProfileHostFrag.context!!, Uri.EMPTY, getString(R.string.share_feed)) }
            }
        }
        // Logged each time the view is created, not once per fragment instance.
        ServiceLocator.appComponent.logEvent("switch_to_profile", null)
    }

    private fun setupSettingsButton() {
        requireView().findViewById<AppCompatImageView>(ResourceIds.imageView_userProfileFrag_settings)
            .setOnClickListener {
                // Disabled on click so a quick second tap cannot open the edit screen twice;
                // onResume turns it back on.
                it.isEnabled = false
                startActivity(Intent(context, UserEditProfileActivity::class.java))
            }
    }

    /**
     * Every bind re-reads the cached details from the session. Calling this again repeats listener
     * setup and replaces observers.
     */
    private fun bindAll() {
        bindProfileDetails()
        setupSettingsButton()
        // This observer rebinds only the pager and detail fields on preference changes, so header
        // text refreshes only on the next full bindAll.
        observeUserDetails()
        bindProfileHeader()
        bindCoins()
    }

    //add a listener in the pref for UserDetails(to listen to the changes), so that it can be reflected in UI
    private fun observeUserDetails() {
        // Uses the fragment as owner, unlike bindCoins; the previous instance's observers are
        // removed first so only one stays registered.
        userDetailsLiveData?.removeObservers(this)
        UserDetailsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "get_user_details").also { userDetailsLiveData = it }.observe(
            this,
            Observer {
                // A null preference value is ignored; any non-null change rebinds from the session
                // details, not from the emitted value.
                it?.let {
                    bindProfileDetails()
                }
            }
        )
    }

    override fun onDestroyView() {
        // Only calls super; the coin observers end here because they were registered with
        // viewLifecycleOwner.
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {

    }


}
