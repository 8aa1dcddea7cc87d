/*
 * Lets the user change their preferred question answers, shown in sections built from the
 * session's user details. Each toggle updates the shared lists and writes a rebuilt header-to-list
 * map back into userDetails. Leaving by the back button, the back image or an onlineStatus value
 * of true checks that at least three answers are selected, then submits the details. A nested
 * observer closes the screen after a successful save or an error, and keeps it open after a
 * refused save so the user can retry.
 */
package com.velvitix.android.view.activities.profile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.id.ResourceIds
import app.user.response.EditUserDetailsResponse
import app.onboarding.model.PreferredQnAObject
import app.feed.adapter.QuestionSectionsAdapter
import app.viewmodel.PresenceViewModel
import app.viewmodel.ProfileViewModel
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.isOnline
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.view.activities.BaseActivity

class QnAChangeActivity:BaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    private val progressDialog by lazy{
        LoadingDialog(this)
    }

    private var userDetails: GetUserDetailsResponse? = null

    /**
     * Parallel to questionsHeader: the list at index i holds the questions of the header at index
     * i.
     */
    private lateinit var questionsList: ArrayList<List<PreferredQnAObject>>

    private lateinit var questionsHeader: ArrayList<String>

    private lateinit var mainAdapter: QuestionSectionsAdapter

    private val answerViewModel by lazy {
        // Starts onlineStatus at false, so the observer below only reacts to a later true.
        ViewModelProvider(this).get(PresenceViewModel::class.java).apply {
            onlineStatus.value = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale is applied before the layout is inflated.
        val localeWrapper = LocaleWrapper()
        localeWrapper.wrapWithLocale(this, ServiceLocator.sessionComponent.language)

        setContentView(R.layout.fragment_questions)



        setupViews()
    }

    override fun onBackPressed() {
        // Without user details there is nothing to save, so the screen closes without validation.
        if(userDetails != null){
            validateSelection()
        }
        else{
            finish()
        }
    }

    override fun onPause() {
        super.onPause()

        // Keeps the loading dialog from staying up while the screen is not in front.
        progressDialog.dismissDialog()
    }

    /**
     * Counts selected questions across all groups; submission needs more than two. Example: two
     * selected shows the snackbar and the screen stays open.
     */
    private fun validateSelection() {
        var selectedCount = 0
        for(list in questionsList){
            list.forEach {
                if(it.selected){
                    selectedCount += 1
                }
            }
        }

        if(selectedCount > 2){
            progressDialog.showDialog(false)
            submitDetails()
        }
        else{
            findViewById<ConstraintLayout>(ResourceIds.constraintLayout_quAFrag_parent).showSnackbar(getString(R.string.please_select_at_least_3), Snackbar.LENGTH_SHORT)
        }
    }

    private fun setupViews() {
        if(ServiceLocator.sessionComponent.userDetails != null){
            // userDetails refers to the same session object, so the edits below also change the
            // session's copy.
            userDetails = ServiceLocator.sessionComponent.userDetails
        }

        findViewById<ImageView>(ResourceIds.imageView_QuestionFrag_back).visibility = View.VISIBLE

        questionsHeader = ArrayList()
        questionsList = ArrayList()

        // Sections follow the iteration order of the session's map, and each key is added with its
        // list at the same index.
        ServiceLocator.sessionComponent.userDetails?.data?.preferredQna?.let {
            for (i in it){
                questionsList.add(i.value)
                questionsHeader.add(i.key)
            }
        }

        // Finds the first question whose code matches across all groups, sets its flag, refreshes
        // the list, rebuilds the map from the parallel lists and writes it into userDetails; the
        // labeled break stops both loops after that first match.
        mainAdapter = QuestionSectionsAdapter(questionsHeader, questionsList, this) { questionCode, selected ->
            groups@ for(group in questionsList){
                for(question in group){
                    if(question.code == questionCode){
                        group[group.indexOf(question)].selected = selected
                        mainAdapter.notifyDataSetChanged()
                        var map = hashMapOf<String, List<PreferredQnAObject>>()
                        for(i in questionsHeader){
                            map[i] = questionsList[questionsHeader.indexOf(i)]
                        }
                        userDetails?.data?.preferredQna = map
                        break@groups
                    }
                }
            }
        }

        findViewById<RecyclerView>(ResourceIds.recyclerView_QuestionsFrag_reasons).adapter = mainAdapter
        findViewById<RecyclerView>(ResourceIds.recyclerView_QuestionsFrag_reasons).layoutManager = LinearLayoutManager(this)

        mainAdapter.notifyDataSetChanged()

        findViewById<AppCompatImageView>(ResourceIds.imageView_QuestionFrag_back).setOnClickListener {
            onBackPressed()
        }


        answerViewModel.onlineStatus.observe(this, Observer {
            // A true status triggers the same validate-or-close path as the back button.
            if(it == true){
                if(userDetails != null){
                    validateSelection()
                }
                else{
                    onBackPressed()
                }
            }
        })
    }

    private fun submitDetails() {

        /**
         * User details successfully fetched locally
         */
        userDetails?.let { detailsR ->

            if (isOnline()) {
                // The observer decides whether the screen closes once the update returns.
                viewModel.updateUserDetails(detailsR).observe(
                    this,
                    ProfileUpdateObserver(
                        detailsR,
                        this
                    )
                )
            } else {
                // Offline, the dialog shown by validateSelection is dismissed, a snackbar is
                // shown, and the screen closes without saving.
                progressDialog.dismissDialog()
                findViewById<ConstraintLayout>(ResourceIds.constraintLayout_quAFrag_parent).showSnackbar(
                    getString(R.string.no_internet_found_check_your_connection_or_try_again),
                    Snackbar.LENGTH_SHORT
                )
                finish()
            }
        }
    }

    private class ProfileUpdateObserver(
        userDetails: GetUserDetailsResponse?,
        private val activity: QnAChangeActivity
    ) : Observer<ApiResponse> {

        override fun onChanged(responseData: ApiResponse) {
            // On a response, success closes the screen; otherwise the server's message, or a
            // fallback string, is shown and the screen stays open.
            responseData.response?.let { response ->
                activity.progressDialog.dismissDialog()
                if ((response as EditUserDetailsResponse).success == true) {
                    // An IllegalStateException thrown while finishing is ignored.
                    try {
                        activity.finish()
                    }
                    catch (e: IllegalStateException){
                        // ignored
                    }
                } else {
                    activity.findViewById<ConstraintLayout>(ResourceIds.constraintLayout_quAFrag_parent).showSnackbar(
                        response.message ?: activity.getString(R.string.please_try_again),
                        Snackbar.LENGTH_SHORT
                    )
                }
            }
            // On an error the message is shown and the screen closes; when both response and error
            // are set, both blocks run.
            responseData.error?.let { error ->
                activity.progressDialog.dismissDialog()
                activity.findViewById<ConstraintLayout>(ResourceIds.constraintLayout_quAFrag_parent).showSnackbar(
                    error.message ?: activity.getString(R.string.please_try_again),
                    Snackbar.LENGTH_SHORT
                )

                activity.finish()
            }
        }
    }

}
