/*
 * Shows the profile of a QnA user stored in the session and lets the viewer share it, report the
 * user, skip to the next one or open the answer screen. init() reads that user's Data from
 * sessionManager, and without it only the back and share buttons are wired. With it, init(Data)
 * fills the image slider, name, age, gender and height from the session copy, while
 * ProfileViewModel.fetchById loads full details that initProfile uses for job, school, distance,
 * bio, interests, philosophy and premium state. Reporting successfully and tapping next both
 * remove the user id through QnAViewModel.deleteQnAUserFromList and then leave the screen.
 */
package com.velvitix.android.view.activities.qna

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.velvitix.android.Adapters.RecyclerAdapter.ProfileInterestsAdapter
import com.velvitix.android.Adapters.RecyclerAdapter.ProfilePhilosophyAdapter
import app.ui.pager.UserProfileImagesAdapter
import app.model.qna.QnAReportUserRequest
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.SquareViewPager
import com.velvitix.android.Utils.analytics
import com.velvitix.android.utils_new.distanceInKm
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.data.remote.qNa.response.Data
import app.viewmodel.ProfileViewModel
import com.velvitix.android.viewModel.QnAViewModel

import kotlin.math.roundToInt

/**
 * Its only state is the fetched details plus three lazily built helpers, so the view models are
 * created against this activity on their first access.
 */
class QnAUserDetailActivity : AppCompatActivity() {
    /**
     * Assigned only when fetchById returns a successful response; init() checks isInitialized to
     * choose between fetching and reusing it.
     */
    private lateinit var getUserDetailsResponse: GetUserDetailsResponse
    /**
     * Scoped to this activity through ViewModelProvider; here it is used only to load the profile
     * by the QnA user's id.
     */
    private val profileViewModel
            by lazy { ViewModelProvider(this).get(ProfileViewModel::class.java) }
    /**
     * Loading overlay shown while a report request runs and dismissed when its observer receives a
     * result.
     */
    internal val customDialog: LoadingDialog by lazy {
        LoadingDialog(
            this
        )
    }

    /**
     * Serves both the report request and the removal of the current user id from the QnA list.
     */
    internal val qnAViewModel by lazy {
        ViewModelProvider(
            this

        )[QnAViewModel::class.java]
    }
    /**
     * The layout must be set before init(), because every step there looks up views by id in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_qna_user_detail)
        init()
    }

    private fun init() {
        // Leaves the screen without touching the QnA list.
        findViewById<ImageView>(R.id.imageView_qnaUserDetailFrag_back).setOnClickListener {
            onBackPressed()
        }

        // Logs the share event with no parameters, then opens the share sheet with an empty Uri
        // and the share_feed text.
        findViewById<ImageView>(R.id.imageView_qnaUserDetailFrag_shareProfile).setOnClickListener {
            analytics.logAnalyticsEvent(
                "qna_profile_share",
                null
            )
            showShareBottomSheet(this, this, Uri.EMPTY, this.getString(R.string.share_feed))
        }
        // Null session data skips everything below, so the report, chat and next buttons get no
        // listeners and the profile stays empty.
        val qna_data = sessionManager.getQna_data()
        if (qna_data!=null){
            // The report dialog passes back a payload, which is sent together with this user's id;
            // the loading dialog covers the request until the observer runs.
            findViewById<ImageView>(R.id.imageView_qnaUserDetailFrag_report).setOnClickListener {
                showReportDialog(
                    this.getString(R.string.report_chat)
                ) { payload ->
                    customDialog.showDialog(false)
                    qnAViewModel.qnAReportUser(
                        QnAReportUserRequest(payload,qna_data.id)
                    ).observe(this) {
                        val response = it.response
                        customDialog.dismissDialog()
                        // The report result must be a non-null EditUserDetailsResponse. A null or
                        // different type shows a fallback message and stops here.
                        if (response !is EditUserDetailsResponse) {
                            findViewById<View>(R.id.constraintLayout_qnaUserDeatilFrag_parent).showSnackbar(
                                this.getString(R.string.cannot_fetch_userdetails),
                                Snackbar.LENGTH_SHORT
                            )
                            return@observe
                        }
                        // On success the server message is shown, or a fallback string when it is
                        // null, and then the user leaves the list and the screen closes.
                        if (response.success) {
                            findViewById<View>(R.id.constraintLayout_qnaUserDeatilFrag_parent).showSnackbar(
                                response.message
                                    ?: this.getString(R.string.cannot_fetch_userdetails),
                                Snackbar.LENGTH_SHORT
                            )
                            qnAViewModel.also { model->
                                model.deleteQnAUserFromList(qna_data.id)
                                onBackPressed()
                            }

                        } else
                            findViewById<View>(R.id.constraintLayout_qnaUserDeatilFrag_parent).showSnackbar(
                                response.message
                                    ?: this.getString(R.string.cannot_fetch_userdetails),
                                Snackbar.LENGTH_SHORT
                            )
                        it.error
                        customDialog.dismissDialog()
                    }
                }
            }
            // The fetch only runs when no details are held yet; otherwise the held response is
            // drawn straight away.
            if (!::getUserDetailsResponse.isInitialized) {
                profileViewModel.fetchById(qna_data.id).observe(this, {
                    // The spinner is hidden for any result, including one with a null response,
                    // which leaves only the session fields on screen.
                    findViewById<ProgressBar>(R.id.progressBar_qnaUserDetailFrag).visibility = View.GONE
                    it.response?.let { res ->
                        res as GetUserDetailsResponse
                        // A failed response shows its message, or the fallback string when the
                        // message is null, and leaves the details unset so a later init() fetches
                        // again.
                        if (res.success) {
                            getUserDetailsResponse = res
                            initProfile(res)
                        } else
                            findViewById<View>(R.id.constraintLayout_qnaUserDeatilFrag_parent).showSnackbar(
                                res.message
                                    ?: this.getString(R.string.cannot_fetch_userdetails),
                                Snackbar.LENGTH_SHORT
                            )
                    }
                })
            } else {
                // Same outcome as a successful fetch, with no network call.
                findViewById<ProgressBar>(R.id.progressBar_qnaUserDetailFrag).visibility = View.GONE
                initProfile(getUserDetailsResponse)
            }
            // Links the tab strip to the image pager so it follows the slider's pages.
            findViewById<TabLayout>(R.id.tabLayout_qnaUserDetailFrag_tabs).setupWithViewPager(
                findViewById<SquareViewPager>(R.id.viewPager_qnaUserDeatilFrag_imageSlider)
            )
            // Writes the same Data back into the session, then starts AnswerActivity with no
            // extras in the Intent.
            findViewById<ImageView>(R.id.imageview_qnaUserDetailFrag_chat).setOnClickListener {
                val extras = FragmentNavigator.Extras.Builder().addSharedElement(
                    findViewById<SquareViewPager>(R.id.viewPager_qnaUserDeatilFrag_imageSlider), findViewById<SquareViewPager>(R.id.viewPager_qnaUserDeatilFrag_imageSlider).transitionName
                ).build()
                sessionManager.setQna_data(qna_data)
                startActivity(
                    Intent(this@QnAUserDetailActivity, AnswerActivity::class.java)
                )
            }
            // Skips this user without reporting: the id is removed from the QnA list and the
            // screen closes.
            this.findViewById<ImageView>(R.id.imageview_qnaUserDetailFrag_nxt)
                .setOnClickListener {
                    qnAViewModel.also { model->
                        model.deleteQnAUserFromList(qna_data.id)
                        onBackPressed()
                    }

                }
            // Fills the views from the session copy; initProfile later writes the name again when
            // the fetched name is non-null, so the last writer decides the shown name.
            init(qna_data)
        }

    }

    /**
     * Draws only what the session Data carries; each field is written directly, so null or missing
     * values are not hidden here except for height.
     */
    private fun init(
        qnAResponse : Data
    ) {

        // A null image list leaves the pager with no adapter; the trailing lambda given to the
        // adapter does nothing.
        findViewById<SquareViewPager>(R.id.viewPager_qnaUserDeatilFrag_imageSlider).adapter =
            qnAResponse.images?.let {
                UserProfileImagesAdapter(
                        Glide.with(this),
                        it,
                        this
                    ) {
                    }
                }

        findViewById<TextView>(R.id.textView_qnaUserDetailFrag_userName).text =
                qnAResponse.name
        findViewById<TextView>(R.id.textView_qnaUserDetailFrag_age).text =
            qnAResponse.age.toString()
        findViewById<TextView>(R.id.textView_qnaUserDetailFrag_gender).text =
            qnAResponse.gender
        // Null height leaves the view as the layout defines it, an empty string hides it, and any
        // other value makes it visible and formats it.
        val height = qnAResponse.height
        if (height != null) {
            if (height == "") {
                findViewById<TextView>(R.id.textView_qnaUserDetailFrag_height).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.textView_qnaUserDetailFrag_height).visibility = View.VISIBLE
                try {
                    // Height comes as "<feet>.<fraction>"; the fraction is scaled to inches
                    val heightParts = height.split(".").toTypedArray()
                    // The height arrives as "<feet>.<fraction>", and the fraction of a foot is
                    // multiplied by 12 and rounded. For example, "5.50" and "5.5" both become
                    // 0.5 * 12 = 6, shown as 5'6. Only a
                    // missing dot is caught, and it shows "0".
                    findViewById<TextView>(R.id.textView_qnaUserDetailFrag_height).text =
                        heightParts[0] + "\'" +
                                (("0." + heightParts[1]).toFloat() * 12).roundToInt()
                } catch (e: IndexOutOfBoundsException) {
                    // The row stays visible and shows 0 instead of a formatted height.
                    findViewById<TextView>(R.id.textView_qnaUserDetailFrag_height).text =
                        0.toString()
                }
            }
        }
    }


    /**
     * Each section below shows its container only when its value is present and non-blank or
     * non-empty, and hides it otherwise; success is checked again, so a failed response draws
     * nothing.
     */
    private fun initProfile(res : GetUserDetailsResponse) {
        if (res.success) {
            res.data?.let { data ->
                data.name?.let {
                    findViewById<TextView>(R.id.textView_qnaUserDetailFrag_userName).text = it
                }
            }
            // Null and blank titles both hide the job row; for example "  " counts as blank and
            // hides it.
            if (res.data?.jobTitle != null) {
                if (res.data?.jobTitle?.isNotBlank() == true) {
                    findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_jobContainer).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textView_qnaUserDetailFrag_jobTitle).text =
                        res.data?.jobTitle
                } else findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_jobContainer).visibility = View.GONE
            } else findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_jobContainer).visibility = View.GONE


            // The premium row is only ever made visible here, never hidden, so its layout default
            // covers non-premium users.
            if (getPremiumUser(res)) {
                findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_premium_member).visibility = View.VISIBLE
            }
            // Same rule as the job title: null or blank hides the school row.
            if (res.data?.school != null) {
                if (res.data?.school?.isNotBlank() == true) {
                    findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_schoolCollegeContainer).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textView_profileRecyclerView_SchoolCollege).text =
                        res.data?.school
                } else findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_schoolCollegeContainer).visibility = View.GONE
            } else findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_schoolCollegeContainer).visibility = View.GONE
            // The distance compares the session user's first two coordinates with the profile's.
            // A missing own value throws and hides the row, another missing value falls back to
            // 0.0, and the miles are converted and rounded to whole km.
            if (res.data?.location?.coordinates != null)
                try {
                    // An empty coordinate list hides the location row instead of computing a
                    // distance.
                    if (res.data?.location?.coordinates?.isNotEmpty() == true) {
                        findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_locationContainer).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.textView_qnaUserDetailFrag_location).text =
                            getString(
                                R.string.kms_away,
                                distanceInKm(
                                    sessionManager.getOnBoardingData()?.userData?.location?.coordinates?.get(
                                        0
                                    )!!,
                                    sessionManager.getOnBoardingData()?.userData?.location?.coordinates?.get(
                                        1
                                    )!!,
                                    res.data?.location?.coordinates?.get(0) ?: 0.0,
                                    res.data?.location?.coordinates?.get(1) ?: 0.0
                                ).roundToInt().toString()
                            )
                    } else findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_locationContainer).visibility = View.GONE
                } catch (e: NullPointerException) {
                    findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_locationContainer).visibility = View.GONE
                }
                else findViewById<LinearLayout>(R.id.linearLayout_qnaUserDetailFrag_locationContainer).visibility = View.GONE

            // The bio is shown only when non-null and non-blank, otherwise hidden.
            if (res.data?.aboutMe != null && res.data?.aboutMe?.isNotBlank() == true) {
                findViewById<TextView>(R.id.textView_qnaUserDetailFrag_bio).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textView_qnaUserDetailFrag_bio).text =
                    res.data?.aboutMe
            } else
                findViewById<TextView>(R.id.textView_qnaUserDetailFrag_bio).visibility = View.GONE

            // Only entries with selected set are shown; for example three interests with one
            // selected display one chip, none selected hide the list, and a null list leaves it
            // unchanged.
            res.data?.interests?.let { interestList ->
                val selectedInterests = interestList.filter { interests -> interests.selected }
                if (selectedInterests.isEmpty()) {
                    findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_interests).visibility = View.GONE
                } else {
                    findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_interests).visibility = View.VISIBLE
                    findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_interests).adapter =
                        ProfileInterestsAdapter(selectedInterests)
                    findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_interests).layoutManager =
                        object : FlexboxLayoutManager(this) {
                            override fun canScrollVertically(): Boolean {
                                return false
                            }
                        }.also { layoutManger ->
                            layoutManger.flexDirection = FlexDirection.ROW
                            layoutManger.flexWrap = FlexWrap.WRAP
                            layoutManger.justifyContent = JustifyContent.FLEX_START

                        }
                }
            }

            // Consume touches so the philosophy list stays static
            findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_myPhilosophy).setOnTouchListener { _, _ ->
                true
            }

            // Same selection rule as interests: only selected philosophies are listed, and an
            // empty selection hides the list.
            res.data?.myPhilosophy?.let { philosophyList ->
                val selectedPhilosophies = philosophyList.filter { philosophy -> philosophy.selected }
                if (selectedPhilosophies.isEmpty()) {
                    findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_myPhilosophy).visibility = View.GONE
                } else {
                    findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_myPhilosophy).visibility = View.VISIBLE
                    findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_myPhilosophy).adapter =
                        ProfilePhilosophyAdapter(selectedPhilosophies)
                    findViewById<EmptyRecyclerView>(R.id.recyclerView_qnaUserDetailFrag_myPhilosophy).layoutManager =
                        object : LinearLayoutManager(this) {
                            override fun canScrollVertically(): Boolean {
                                return false
                            }
                        }
                }
            }
        }
    }

    /**
     * True only when subscription data exists and its expiry lies strictly in the future; an
     * expiry equal to the current millisecond returns false.
     */
    fun getPremiumUser(response: GetUserDetailsResponse): Boolean {
        val subscriptionData = response.data?.subscriptionData
        return subscriptionData != null && subscriptionData.expiryTimeMillis > System.currentTimeMillis()
    }
}
