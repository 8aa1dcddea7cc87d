/*
 * Collects a deletion reason and asks the server to delete the account. onViewCreated preselects
 * the free-text option and wires the submit button, which turns the checked radio label or the
 * typed text into a reason for deleteAccount. deleteAccount shows the loading dialog and observes
 * the LiveData from SupportViewModel. On success it turns presence off, calls uploadToken with
 * "logout" and logs the user out. Both view models are scoped to this fragment, and onPause
 * dismisses the loading dialog.
 */
package com.velvitix.android.view.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import app.user.response.EditUserDetailsResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.logoutUserFromApp
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.utils_new.uploadToken
import app.viewmodel.PresenceViewModel
import app.viewmodel.SupportViewModel
import kotlinx.android.synthetic.main.fragment_delete_account.*

class DeleteAccountFrag : Fragment() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(SupportViewModel::class.java)
    }

    // This is created on first use, which needs an attached context. onPause also touches it, so
    // it may be built there even if no request was sent.
    private val loadingHelper by lazy { LoadingDialog(context!!) }

    // Error and response are checked separately, so a result carrying both would run both
    // branches. Whichever branch runs dismisses the dialog before logging or showing anything.
    private fun deleteAccount(reason: String) {
        loadingHelper.showDialog(false)
        viewModel.deleteAccount(reason).observe(this, Observer { result ->
            if (result.error != null) {
                loadingHelper.dismissDialog()
                ServiceLocator.appComponent.logEvent("delete_account_failed", null)
                constraintLayout_deleteAccountFrag_parent.showSnackbar(
                    result.error.message ?: getString(R.string.please_try_again),
                    Snackbar.LENGTH_SHORT
                )
            }
            if (result.response != null) {
                loadingHelper.dismissDialog()
                val responseV1 = result.response as EditUserDetailsResponse
                if (responseV1.success) {
                    sessionViewModel.setOnlinePresence(false)
                    ServiceLocator.appComponent.logEvent("delete_account", null)
                    uploadToken("logout")
                    context?.logoutUserFromApp()
                } else {
                    // A reply with success false is handled like an error. It is logged as a
                    // failed deletion, and its message is shown, or a generic retry text when the
                    // message is null.
                    ServiceLocator.appComponent.logEvent("delete_account_failed", null)
                    constraintLayout_deleteAccountFrag_parent.showSnackbar(
                        responseV1.message ?: getString(R.string.please_try_again),
                        Snackbar.LENGTH_SHORT
                    )
                }
            }
        })
    }

    private val sessionViewModel: PresenceViewModel by lazy {
        ViewModelProvider(this).get(PresenceViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delete_account, container, false)
    }

    override fun onPause() {
        super.onPause()
        loadingHelper.dismissDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Because the free-text option is preselected, a user who picks nothing must type a reason
        // before anything is sent.
        radioGroup_deleteAccountFrag_radioContainer.check(
            R.id.radioButton_deleteAccountFrag_other
        )
        // This uses the activity's back handling rather than finishing the activity, unlike the
        // confirm screen's back icon.
        imageView_deleteAccountFrag_back.setOnClickListener {
            activity?.onBackPressed()
        }
        button_deleteAccountFrag_deleteAccount.setOnClickListener {
            if (radioGroup_deleteAccountFrag_radioContainer.checkedRadioButtonId ==
                R.id.radioButton_deleteAccountFrag_other
            ) {

                // Only an empty reason is rejected; whitespace-only text is still sent
                if (editText_deleteAccountFrag_otherReason.text.isNullOrEmpty()
                    && editText_deleteAccountFrag_otherReason.text.isNullOrBlank()
                ) {
                    constraintLayout_deleteAccountFrag_parent.showSnackbar(
                        getString(R.string.other_reason),
                        Snackbar.LENGTH_SHORT
                    )
                    return@setOnClickListener
                } else {
                    deleteAccount(editText_deleteAccountFrag_otherReason.text.toString())
                }
            } else {
                // The checked button's label is itself the reason sent. If no button is checked,
                // the id is -1, the lookup returns null and the click does nothing.
                val checkedReason = view.findViewById<RadioButton>(
                    radioGroup_deleteAccountFrag_radioContainer.checkedRadioButtonId
                )
                checkedReason?.let {
                    deleteAccount(checkedReason.text.toString())
                }
            }
        }
    }
}
