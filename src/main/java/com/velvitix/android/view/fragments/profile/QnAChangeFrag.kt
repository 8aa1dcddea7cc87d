/*
 * Lets the user change their preferred question-and-answer choices and saves them back to the user
 * profile. On view creation, `init` copies the session's user details and flattens its
 * `preferredQna` map into two parallel lists: group headers and answer groups. It hands both lists
 * to the adapter, whose toggle callback updates the lists and writes them back into the copied
 * details. Saving starts when the activity-scoped back-pressed flag turns true. It needs at least
 * three selections and an online connection, and a blocking dialog stays up until the request
 * answers.
 */
package com.velvitix.android.view.fragments.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.Adapters.RecyclerAdapter.QuestionsMainAdapter
import com.velvitix.android.R
import com.velvitix.android.Utils.CustomDialog
import com.velvitix.android.Utils.hideKeyBoardFromFragment
import com.velvitix.android.Utils.isOnline
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.Utils.showAlertDialogWithPositiveButton
import com.velvitix.android.Utils.showSnackbar
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.PreferredQnAObject
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.viewModel.MainActivityViewModel
import com.velvitix.android.viewModel.ProfileViewModel

class QnAChangeFrag : Fragment() {

    /**
     * Holds the session's user details as read in `init`; `preferredQna` on it is replaced after
     * every toggle, and it is the object sent on save.
     */
    private var userDetailsResponse: GetUserDetailsResponse? = null
    private lateinit var mainAdapter: QuestionsMainAdapter
    /**
     * Parallel to `questionsList`: the header at index i labels the answer group at index i. Both
     * are filled in the same map-iteration order.
     */
    private lateinit var questionsHeader: ArrayList<String>
    private lateinit var questionsList: ArrayList<List<PreferredQnAObject>>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_questions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    /**
     * Scoped to this fragment, so the save request's state does not outlive it.
     */
    private val profileViewModel: ProfileViewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    /**
     * Created lazily on first use, which happens only after the view exists, so the context is
     * attached by then.
     */
    private val customDialog: CustomDialog by lazy {
        CustomDialog(context!!)
    }

    private fun init() {
        if (sessionManager.getUserDetailsResponse != null) {
            this.userDetailsResponse = sessionManager.getUserDetailsResponse
        }
        val backTextView =
            requireView().findViewById<ImageView>(R.id.imageView_QuestionFrag_back)
        backTextView.visibility = View.VISIBLE
        questionsHeader = ArrayList()
        questionsList = ArrayList()
        // With no stored `preferredQna`, both lists stay empty and the adapter shows nothing.
        if (sessionManager.getUserDetailsResponse?.data?.preferredQna != null) {
            for (entry in sessionManager.getUserDetailsResponse?.data?.preferredQna!!.entries) {
                val label = entry.key
                val listValue = entry.value
                questionsList.add(listValue)
                questionsHeader.add(label)
            }
        }

        mainAdapter =
            QuestionsMainAdapter(questionsHeader, questionsList, context) { qCode: String, selected: Boolean ->

                for (questionList in questionsList) {
                    val index =
                        questionList.indexOfFirst { it.code == qCode }
                    if (index != -1) {
                        questionList[questionList.indexOf(
                            questionList.find { it.code == qCode })].selected =
                            selected
                        mainAdapter.notifyDataSetChanged()
                        // Rebuilds the whole header-to-group map from the parallel lists after
                        // each toggle. For example, headers [A, B] with groups [g0, g1] give
                        // {A=g0, B=g1}. The cast to `HashMap` holds because `mutableMapOf` returns
                        // a `LinkedHashMap`.
                        val map = mutableMapOf<String, List<PreferredQnAObject>>()

                        for (s in questionsHeader) {
                            val index = questionsHeader.indexOf(s)
                            map[s] = questionsList[index]

                        }
                        userDetailsResponse?.data?.preferredQna =
                            map as HashMap<String, List<PreferredQnAObject>>

                        break
                    }
                }
            }

        // Attaching the adapter and layout manager here, after the lists are filled, lets the
        // first layout pass show the session data.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_QuestionsFrag_reasons).adapter =
            mainAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView_QuestionsFrag_reasons).layoutManager =
            LinearLayoutManager(context)
        mainAdapter.notifyDataSetChanged()

        requireView().findViewById<ImageView>(R.id.imageView_QuestionFrag_back).setOnClickListener {
            activity?.onBackPressed()
        }

        // The activity-scoped flag may still be true from an earlier screen. LiveData delivers its
        // current value to a new observer, so it is reset first to keep the observer from saving
        // at once.
        mainActivityViewModel.onBackpressedUserDetails.value = false
        // Observing with `viewLifecycleOwner` removes this observer when the view is destroyed, so
        // a recreated view does not add a duplicate.
        mainActivityViewModel.onBackpressedUserDetails.observe(
            viewLifecycleOwner,
            { isBackPressed: Boolean? ->
                if (isBackPressed != null) {

                    if (!isBackPressed)
                        return@observe
                    else {

                        // Without user details there is nothing to save, so the save path is
                        // skipped.
                        if (userDetailsResponse != null) {
                            changeVisibility()
                        } else
                            onBackPressed()

                    }
                }
            }
        )
    }

    fun onBackPressed() {}

    // Saves only when at least three answers are selected
    private fun changeVisibility() {
        // Counts selected answers across every group. For example, groups with 1 and 2 selected
        // give 3, which passes the check below; 1 and 1 give 2, which shows the snackbar.
        var preferredCount: Int = 0
        for (qnaChoice in questionsList) {
            for (qna in qnaChoice) {
                if (qna.selected)
                    preferredCount++
            }
        }
        if (preferredCount > 2) {


            // The dialog is shown before saving starts; each branch of `saveUserDetailsData` that
            // can finish hides it again.
            customDialog.showDialog(false)
            saveUserDetailsData()

        } else {
            showSnackbar(
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_quAFrag_parent),
                getString(R.string.please_select_at_least_3),
                Snackbar.LENGTH_SHORT
            )
        }
    }

    /**
     * Activity-scoped, so this is the same instance the host activity uses to signal back presses.
     * The flag is also reset when the instance is first fetched.
     */
    private val mainActivityViewModel: MainActivityViewModel by lazy {
        ViewModelProvider(activity!!).get(MainActivityViewModel::class.java)
            .apply {
                onBackpressedUserDetails.value = false
            }
    }

    /**
     * Does nothing without user details, and also does nothing if the fragment has no context at
     * that moment.
     */
    private fun saveUserDetailsData() {
        if (userDetailsResponse != null) {

            context?.let { currentContext ->
                if (isOnline(currentContext)) {


                    // Observed with the fragment itself as owner. The `response` and `error`
                    // branches are checked separately, so each one that is set hides the dialog
                    // and reacts.
                    profileViewModel.saveUserDetails(userDetailsResponse!!)
                        .observe(this, { apiResponse ->

                            apiResponse.response?.let {
                                customDialog.hideDialog()

                                // Assumes the response payload is an `EditUserDetailsResponse`;
                                // any other type throws `ClassCastException`.
                                val response = it as EditUserDetailsResponse
                                if (response.success)
                                    // `IllegalStateException` is swallowed here, so a failure
                                    // while leaving the screen does not crash the app.
                                    try {
                                        onBackPressed()
                                    } catch (e: IllegalStateException) {
                                    }
                                else {

                                    context?.let {
                                        // On failure, the server message is shown, or a generic
                                        // retry text if it is null. Leaving the screen waits for
                                        // the user to confirm.
                                        showAlertDialogWithPositiveButton(
                                            it,
                                            response.message ?: getString(R.string.please_try_again)
                                        ) {
                                            try {
                                                onBackPressed()
                                            } catch (e: IllegalStateException) {
                                            }
                                        }
                                    }

                                }
                            }
                            apiResponse.error?.let { error ->
                                customDialog.hideDialog()
                                context?.let {
                                    showAlertDialogWithPositiveButton(
                                        it,
                                        error.message ?: getString(R.string.please_try_again)
                                    ) {
                                        try {
                                            onBackPressed()
                                        } catch (e: IllegalStateException) {
                                        }
                                    }
                                }
                            }
                        })
                } else {
                    // Offline: the dialog opened in `changeVisibility` is closed before the alert,
                    // so the alert is not hidden behind it.
                    customDialog.hideDialog()

                    context?.let {
                        val string =
                            it.getString(R.string.no_internet_found_check_your_connection_or_try_again)
                        showAlertDialogWithPositiveButton(
                            it,
                            string
                        ) {
                            try {
                                // The keyboard is hidden before leaving; `requireView` inside the
                                // catch throws if the view is already gone, and that is absorbed.
                                context?.let { it1 ->
                                    hideKeyBoardFromFragment(
                                        it1,

                                        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_quAFrag_parent)

                                    )
                                }
                                onBackPressed()
                            } catch (e: IllegalStateException) {
                            }
                        }
                    }
                }
            }
        }
    }


}
