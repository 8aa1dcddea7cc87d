/*
 * Shows one question-and-answer user's profile. It parses a JSON user summary from the fragment
 * arguments and fills the image pager, name, age, gender and height from it at once. It then
 * fetches the full profile by id and adds the name, job, school, distance, bio, premium badge,
 * interests and philosophy. The fetched response is kept in a field that outlives the view, so
 * when the view is rebuilt on the same fragment instance, the fetch is skipped and initProfile
 * renders it again after init. A successful report and the next button both remove the user
 * through QnAViewModel and go back. The chat button hands the same summary to AnswerFrag with a
 * shared-element transition on the image pager.
 */
package com.velvitix.android.view.fragments.qna

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionInflater
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.velvitix.android.Adapters.RecyclerAdapter.ProfileInterestsAdapter
import com.velvitix.android.Adapters.RecyclerAdapter.ProfilePhilosophyAdapter
import app.ui.pager.UserProfileImagesAdapter
import app.model.qna.QnAReportUserRequest
import com.velvitix.android.R
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.SquareViewPager
import com.velvitix.android.Utils.analytics
import com.velvitix.android.utils_new.distanceInKm
import com.velvitix.android.utils_new.selectBottomNav
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.qNa.response.Data
import app.viewmodel.ProfileViewModel
import com.velvitix.android.viewModel.QnAViewModel
import kotlin.math.roundToInt

/**
 * Reads the USER_DETAIL JSON and an optional TRANSITION_NAME from its arguments; a missing key
 * becomes an empty string.
 */
class QnAUserDetailFrag : Fragment() {


    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first access; it
     * supplies fetchById for the full profile.
     */
    private val profileViewModel: ProfileViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    /**
     * openFragment writes the same two keys this fragment reads, using TRANSITION both as the
     * transition-name value and as the shared element's name in the transaction.
     */
    companion object {
        const val USER_DETAIL = "user_detail"
        const val TRANSITION_NAME = "transitionName"
        const val TRANSITION = "transition"

    }

    /**
     * Built from context!! on first use, which is the first report submission, so touching it
     * while the fragment is detached throws. The report flow shows it before the request and
     * dismisses it in both the response path and the error path.
     */
    val customDialog by lazy {
        LoadingDialog(context!!)
    }

    /**
     * Raw JSON of the user summary. An absent argument still goes through the Gson parse in
     * onViewCreated.
     */
    private val userDetail by lazy {
        arguments?.getString(USER_DETAIL) ?: ""
    }
    /**
     * Applied to the image pager as its transitionName, so a shared-element transition into this
     * fragment can match that view.
     */
    private val transitionName by lazy {
        arguments?.getString(TRANSITION_NAME) ?: ""
    }

    /**
     * Fragment-scoped; it sends reports and drops the shown user from its list.
     */
    val qnAViewModel: QnAViewModel by lazy {
        ViewModelProvider(this).get(QnAViewModel::class.java)
    }

    /**
     * Assigned in onViewCreated before any listener is attached, either from the parsed JSON or
     * from the fallback Data.
     */
    private lateinit var data: Data
    /**
     * Assigned only when fetchById delivers a response. Because it is a field and not part of the
     * view, a rebuilt view finds it set and skips the fetch.
     */
    private lateinit var getUserDetailsResponse: GetUserDetailsResponse

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_qna_user_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back arrow delegates to the activity's back handling, so it leaves this screen the
        // same way the system back key does.
        requireView().findViewById<ImageView>(R.id.imageView_qnaUserDetailFrag_back)
            .setOnClickListener { activity?.onBackPressed() }
        // Any exception while parsing falls back to a placeholder Data with empty strings and an
        // empty image list, so data is set on every path through this method.
        data = try {
            Gson().fromJson(userDetail, Data::class.java)
        } catch (e: Exception) {
            Data(18, "", 0, "", "", "", ArrayList(), "", "", "", "")
        }
        requireView().findViewById<ImageView>(R.id.imageView_qnaUserDetailFrag_shareProfile)
            .setOnClickListener {

                analytics.logAnalyticsEvent("qna_profile_share", null)

                showShareBottomSheet(
                    activity,
                    context!!,
                    Uri.EMPTY,
                    getString(R.string.share_feed)
                )
            }
        requireView().findViewById<ImageView>(R.id.imageView_qnaUserDetailFrag_report)
            .setOnClickListener {

                // context?.let skips the dialog when the fragment has no context. The dialog's
                // callback receives the chosen reason, which is sent together with data.id.
                context?.let { it1 ->
                    it1.showReportDialog(
                        getString(R.string.report_chat)
                    ) { report ->

                        customDialog.showDialog(false)
                        // Each submission starts a new request and attaches a new observer tied to
                        // the fragment's lifecycle. The response block and the error block below
                        // are independent, so an emission carrying both would run both.
                        qnAViewModel.qnAReportUser(QnAReportUserRequest(report, data.id)).observe(
                            this
                        ) { it ->

                            it.response?.let {
                                customDialog.dismissDialog()
                                // Assumes the report call answers with an EditUserDetailsResponse;
                                // any other type throws ClassCastException here.
                                val response = it as EditUserDetailsResponse
                                // On success, the server message or the fallback string is shown,
                                // then the user is removed from the QnA list and the screen
                                // closes. On failure, only the message is shown and the screen
                                // stays open.
                                if (response.success) {
                                    requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_qnaUserDeatilFrag_parent)
                                        .let { it1 ->
                                            it1.showSnackbar(
                                                response.message
                                                    ?: getString(R.string.cannot_fetch_userdetails),
                                                Snackbar.LENGTH_SHORT
                                            )
                                        }

                                    if (::data.isInitialized) {
                                        qnAViewModel.deleteQnAUserFromList(data.id)
                                        activity?.onBackPressed()
                                    }
                                } else {
                                    requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_qnaUserDeatilFrag_parent)
                                        .let { it1 ->
                                            it1.showSnackbar(
                                                response.message
                                                    ?: getString(R.string.cannot_fetch_userdetails),
                                                Snackbar.LENGTH_SHORT
                                            )
                                        }
                                }

                            }

                            it.error?.let {
                                // On error the progress dialog is closed and the message is
                                // shown.
                                customDialog.dismissDialog()
                                requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_qnaUserDeatilFrag_parent)
                                    .showSnackbar(
                                        it.message ?: getString(R.string.cannot_fetch_userdetails),
                                        Snackbar.LENGTH_SHORT
                                    )

                            }
                        }

                    }
                }


            }

        // Fetches only when no response is held yet. If an earlier view of this fragment already
        // stored one, the else branch just hides the progress bar.
        if (!::getUserDetailsResponse.isInitialized && ::data.isInitialized) {
            profileViewModel.fetchById(data.id).observe(
                this
            ) {
                // The spinner is hidden on every emission, whether it carries a response or an
                // error.
                requireView().findViewById<ProgressBar>(R.id.progressBar_qnaUserDetailFrag).visibility =
                    View.GONE
                it.response?.let {
                    // Stored before rendering, so a later view recreation can render it again
                    // without a new request.
                    getUserDetailsResponse = it as GetUserDetailsResponse
                    initProfile(it)
                }

                // An error only shows a snackbar. The header filled by init(data) stays, and the
                // profile-only sections keep their layout defaults.
                it.error?.let {
                    requireView().findViewById<CoordinatorLayout>(R.id.constraintLayout_qnaUserDeatilFrag_parent)
                        .let { it1 ->
                            it1.showSnackbar(
                                it.message ?: getString(R.string.cannot_fetch_userdetails),
                                Snackbar.LENGTH_SHORT
                            )
                        }

                }
            }
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar_qnaUserDetailFrag).visibility =
                View.GONE
            // The cached branch runs initProfile after init(data) below, so the fetched name
            // replaces the name from `data`.
        }

        // use Shared Transitions
        requireView().findViewById<SquareViewPager>(R.id.viewPager_qnaUserDeatilFrag_imageSlider).transitionName =
            transitionName
        // setupWithViewPager listens for adapter changes, so the tabs follow the adapter that init
        // assigns further down this method.
        requireView().findViewById<TabLayout>(R.id.tabLayout_qnaUserDetailFrag_tabs)
            .setupWithViewPager(requireView().findViewById<SquareViewPager>(R.id.viewPager_qnaUserDeatilFrag_imageSlider))
        requireView().findViewById<ImageView>(R.id.imageview_qnaUserDetailFrag_chat)
            .setOnClickListener {
                // Opens AnswerFrag with this user's summary; see openFragment for the arguments
                // and the transition.
                openFragment(AnswerFrag())
            }
        // Skips this user without reporting: the id is removed from the QnA list and the screen
        // closes.
        requireView().findViewById<ImageView>(R.id.imageview_qnaUserDetailFrag_nxt)
            .setOnClickListener {
                if (::data.isInitialized) {
                    qnAViewModel.deleteQnAUserFromList(data.id)
                    activity?.onBackPressed()
                }
            }
        // Fills the header from the summary right away, while a first-view fetch started above is
        // still pending.
        if (::data.isInitialized) {
            init(data)
        }
        if (::getUserDetailsResponse.isInitialized) {
            initProfile(getUserDetailsResponse)
        }
    }

    /**
     * Renders only what the summary carries: images, name, age, gender and height.
     */
    private fun init(data: Data) {
        // A null image list leaves the pager with no adapter. The click callback handed to the
        // adapter does nothing.
        requireView().findViewById<SquareViewPager>(R.id.viewPager_qnaUserDeatilFrag_imageSlider).adapter =
            data.images?.let {
                UserProfileImagesAdapter(
                    Glide.with(this),
                    it,
                    context
                ) {

                }
            }

        requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_userName).text =
            data.name
        requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_age).text =
            data.age.toString()
        requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_gender).text =
            data.gender

        // A null height leaves the view at its layout visibility, an empty string hides it, and
        // any other value is shown and formatted below.
        data.height?.let {
            if (it == "") {
                requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_height).visibility =
                    View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_height).visibility =
                    View.VISIBLE
                try {
                    // Expects "feet.fraction", where the fraction in hundredths times 0.12 is rounded
                    // to inches. For "5.50" or "5.5", 50 * 0.12 = 6, giving 5'6. A value without a
                    // dot fails on height[1] and shows 0.
                    val height = it.split(".").toTypedArray()

                    requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_height).text =
                        "${height[0]}'${(height[1].padEnd(2, '0').toInt() * 0.12f).roundToInt()}"
                } catch (e: IndexOutOfBoundsException) {
                    requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_height).text =
                        0.toString()
                }
            }
        }
    }

    /**
     * Adds the sections that only the full profile has, and changes nothing when success is false.
     * Each container is shown or hidden explicitly, except the premium badge, which is only ever
     * made visible.
     */
    private fun initProfile(it: GetUserDetailsResponse) {
        if (it.success) {

            // Overwrites the summary name only when the fetched name is non-null.
            it.data?.name?.let { name ->
                requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_userName).text =
                    name
            }

            // Check JobProfile Container Display Condition
            if (it.data?.jobTitle?.isNotEmpty() == true && it.data?.jobTitle?.isNotBlank() == true) {
                // isNotBlank already implies isNotEmpty, so a title made only of spaces hides the
                // job container; the school and bio checks below follow the same rule.
                requireView().findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_jobContainer).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_jobTitle).text =
                    it.data?.jobTitle
            } else {
                requireView().findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_jobContainer).visibility =
                    View.GONE
            }
            // Check Premium Member Display Condition
            val premiumUser = getPremiumUser(it)
            // There is no else branch, so for a non-premium user the badge keeps its layout
            // visibility.
            if (premiumUser) {
                requireView().findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_premium_member).visibility =
                    View.VISIBLE
            }
            // Check Education Container Display Condition
            if (it.data?.school?.isNotEmpty() == true && it.data?.school?.isNotBlank() == true) {
                requireView().findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_schoolCollegeContainer).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView_profileRecyclerView_SchoolCollege).text =
                    it.data?.school
            } else {
                requireView().findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_schoolCollegeContainer).visibility =
                    View.GONE
            }

            // Check Location Display Condition
            try {
                // Both points pass coordinates[0] then coordinates[1] to calculateDistance. A
                // missing own location throws and hides the row. The distance is rounded to a
                // whole number for the kms_away text.
                if (it.data?.location?.coordinates != null) {
                    // An empty coordinates list hides the row, just as a null list does in the
                    // outer else.
                    if (it.data!!.location!!.coordinates.isNotEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_locationContainer).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_location).text =
                            getString(
                                R.string.kms_away,
                                distanceInKm(
                                    sessionManager.getOnBoardingData()?.userData?.location?.coordinates?.get(
                                        0
                                    )!!,
                                    sessionManager.getOnBoardingData()?.userData?.location?.coordinates?.get(
                                        1
                                    )!!,
                                    it.data!!.location?.coordinates?.get(0) ?: 0.0,
                                    it.data!!.location?.coordinates?.get(1) ?: 0.0
                                ).roundToInt().toString()
                            )

                    } else {
                        requireView().findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_locationContainer).visibility =
                            View.GONE
                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_locationContainer).visibility =
                        View.GONE
                }
            } catch (e: NullPointerException) {
                requireView().findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_locationContainer).visibility =
                    View.GONE
            }

            // Check User About me
            if (it.data?.aboutMe?.isNotBlank() == true && it.data?.aboutMe?.isNotEmpty() == true) {
                requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_bio).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_bio).text =
                    it.data?.aboutMe
            } else {
                requireView().findViewById<TextView>(R.id.textView_qnaUserDetailFrag_bio).visibility =
                    View.GONE
            }

            // Only interests with selected set are listed. A null interests list leaves the
            // RecyclerView at its layout state, and an empty filtered list hides it.
            it.data?.interests?.let { interests ->
                val filteredList = interests.filter { interest -> interest.selected }
                if (filteredList.isEmpty()) {
                    requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_interests).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_interests).apply {
                        visibility = View.VISIBLE
                        adapter = ProfileInterestsAdapter(filteredList)
                        // Vertical scrolling is turned off so the list never scrolls on its own.
                        // ROW with WRAP and FLEX_START flows the chips left to right and starts a
                        // new row when one is full.
                        layoutManager =
                            object : FlexboxLayoutManager(this@QnAUserDetailFrag.context) {
                                override fun canScrollVertically(): Boolean {
                                    return false
                                }
                            }.apply {
                                this.flexDirection = FlexDirection.ROW
                                this.flexWrap = FlexWrap.WRAP
                                this.justifyContent = JustifyContent.FLEX_START
                            }
                    }
                }
            }
            requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_myPhilosophy)
                .setOnTouchListener { _, _ ->
                    // consuming every touch event disables scrolling of the RecyclerView
                    true
                }

            // Uses the same selected filter as interests, shown in a vertical list whose layout
            // manager also refuses vertical scrolling.
            it.data?.myPhilosophy?.let { philosophys ->
                val filteredList = philosophys.filter { interest -> interest.selected }
                if (filteredList.isEmpty()) {
                    requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_myPhilosophy).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_myPhilosophy).apply {
                        visibility = View.VISIBLE
                        adapter = ProfilePhilosophyAdapter(filteredList)
                        layoutManager = object : LinearLayoutManager(this@QnAUserDetailFrag.context) {
                            override fun canScrollVertically(): Boolean {
                                return false
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Puts the given fragment into the activity's main container, with the image pager as the
     * shared element named TRANSITION. Nothing happens when data is not set or there is no
     * activity. The transaction goes on the back stack under the fragment's class name, so back
     * returns here.
     */
    private fun openFragment(fragment: Fragment) {
        try {
            if (::data.isInitialized) {
                val bundle =
                    Bundle().apply {
                        // The summary is serialized again from data, so the target receives either
                        // the parsed fields or the placeholder.
                        putString(USER_DETAIL, Gson().toJson(data))
                        putString(TRANSITION_NAME, TRANSITION)
                    }

                fragment.arguments = bundle
                // The target animates the shared pager with the platform move transition.
                fragment.sharedElementEnterTransition =
                    (TransitionInflater.from(context!!).inflateTransition(android.R.transition.move))
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved, but the transaction can then be lost if the activity is restored.
                activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.addSharedElement(
                        requireView().findViewById<SquareViewPager>(R.id.viewPager_qnaUserDeatilFrag_imageSlider),
                        TRANSITION
                    )
                    ?.replace(R.id.mainactivity_frameLayout_container, fragment)
                    ?.addToBackStack(fragment.javaClass.name)
                    ?.commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException is only logged, and the user stays on this screen.
            Log.d("exception", "fragment2")
        }
    }

    /**
     * A user counts as premium when subscription data exists and its expiry is still in the
     * future. For example, an expiry one second from now gives true, and an expiry equal to the
     * current time gives false.
     */
    fun getPremiumUser(response: GetUserDetailsResponse): Boolean {
        val subscriptionData = response.data?.subscriptionData
        return subscriptionData != null && subscriptionData.expiryTimeMillis > System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from AnswerFrag through the back stack, so the
        // bottom navigation state is applied again each time.
        activity?.let { it.selectBottomNav(false, -1) }
    }
}
