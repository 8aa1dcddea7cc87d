/*
 * Sends a help or feedback message and reports the outcome. The session's helpSupportFragType is
 * read twice. onViewCreated uses it to choose the header, hint and screen-switch events, and
 * handleResult uses it to choose which confirmation and success event follow. The submit button
 * rejects empty text, shows the loading dialog and passes each result from
 * SupportViewModel.submitSupportRequest to handleResult. Errors and unsuccessful replies show a
 * snackbar. A successful reply shows a confirmation dialog whose callback goes back through the
 * activity.
 */
package com.velvitix.android.view.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import app.user.response.EditUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showFeedbackDialog
import com.velvitix.android.utils_new.showSnackbar
import app.viewmodel.SupportViewModel
import kotlinx.android.synthetic.main.fragment_help_support.*

class HelpSupportFrag : Fragment() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(SupportViewModel::class.java)
    }

    // This is built lazily on first use and needs an attached context at that moment.
    private val loadingHelper by lazy { LoadingDialog(context!!) }

    // The error and response branches are independent. Whichever runs dismisses the loading dialog
    // before anything is logged or shown.
    private fun handleResult(response: ApiResponse) {
        if (response.error != null) {
            loadingHelper.dismissDialog()
            // Both screen types log the same failure event. Any other value logs nothing.
            when (ServiceLocator.sessionComponent.helpSupportFragType) {
                "help_support" -> ServiceLocator.appComponent.logEvent("submit_feedback_failed", null)
                "feedback" -> {
                    ServiceLocator.appComponent.logEvent("submit_feedback_failed", null)
                }
            }
            coordinatorLayout_helpSupportFrag_parentContainer.showSnackbar(
                response.error.message ?: getString(R.string.please_try_again),
                Snackbar.LENGTH_SHORT
            )
        }
        if (response.response != null) {
            loadingHelper.dismissDialog()
            val responseV1 = response.response as EditUserDetailsResponse
            if (responseV1.success) {
                // Only "help_support" is matched by name; "feedback" and any other value fall to
                // else. So an unknown type keeps the layout's default header in onViewCreated, yet
                // gets the feedback confirmation and the submit_feedback event here. The help path
                // logs no success event.
                when (ServiceLocator.sessionComponent.helpSupportFragType) {
                    "help_support" -> {
                        context?.let { _context ->
                            return@let _context.showFeedbackDialog(getString(R.string.help_support_confirm)) { activity?.onBackPressed() }
                        }
                    }
                    else -> {
                        ServiceLocator.appComponent.logEvent("submit_feedback", null)
                        context?.let { _context ->
                            return@let _context.showFeedbackDialog(getString(R.string.feedback_confirm)) { activity?.onBackPressed() }
                        }
                    }
                }
            } else {
                // A reply with success false logs the failure for every screen type, unlike the
                // error branch. It shows the server message, or a generic retry text when that is
                // null.
                ServiceLocator.appComponent.logEvent("submit_feedback_failed", null)
                coordinatorLayout_helpSupportFrag_parentContainer.showSnackbar(
                    responseV1.message ?: getString(R.string.please_try_again),
                    Snackbar.LENGTH_SHORT
                )
            }
        }
    }

    // Dismissing here keeps the loading dialog from outliving the visible screen when the fragment
    // pauses mid-request.
    override fun onPause() {
        super.onPause()
        loadingHelper.dismissDialog()
    }

    private fun showFeedbackHeader() {
        textView_helpSupportFrag_headerTitle.text = getString(R.string.feedback)
        editText_helpSupportFrag_text.hint = getString(R.string.how_can_we_improve)
    }

    private fun showHelpSupportHeader() {
        textView_helpSupportFrag_headerTitle.text = getString(R.string.help_support)
        editText_helpSupportFrag_text.hint = getString(R.string.how_can_we_help_you)
    }

    private fun setupClickListeners() {
        button_helpSupportFrag_submit.setOnClickListener {
            // Only empty input is rejected; whitespace-only text is still submitted
            if (editText_helpSupportFrag_text.text.isNullOrBlank() &&
                editText_helpSupportFrag_text.text.isNullOrEmpty()
            ) {
                coordinatorLayout_helpSupportFrag_parentContainer.showSnackbar(
                    getString(R.string.enter_text),
                    Snackbar.LENGTH_SHORT
                )
                return@setOnClickListener
            } else {
                // Each tap observes a new LiveData, so repeated taps each get their own
                // handleResult call.
                loadingHelper.showDialog(false)
                viewModel.submitSupportRequest(
                    editText_helpSupportFrag_text.text.toString()
                ).observe(this@HelpSupportFrag, Observer { result ->
                    handleResult(result)
                })
            }
        }
        // This finishes the activity directly instead of going back through the activity as the
        // confirmation callback does.
        imageView_helpSupportFrag_back.setOnClickListener {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_help_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This event is logged on every entry; feedback screens also log switch_to_feedback.
        ServiceLocator.appComponent.logEvent("switch_to_help&support", null)
        // The header comes from the session's screen type, as the result does. Any other
        // value keeps the layout's default header.
        when (ServiceLocator.sessionComponent.helpSupportFragType) {
            "help_support" -> showHelpSupportHeader()
            "feedback" -> {
                ServiceLocator.appComponent.logEvent("switch_to_feedback", null)
                showFeedbackHeader()
            }
        }
        setupClickListeners()
    }

    // This only defers to the base class; nothing is refreshed on resume.
    override fun onResume() {
        super.onResume()
    }
}
