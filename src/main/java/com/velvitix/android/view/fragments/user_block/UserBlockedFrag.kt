/*
 * Shows the user a block notice whose header, body text and image depend on a block type string
 * read from the fragment arguments in onCreate. onViewCreated fills the layout from that type,
 * then wires the back arrow and the "understand" button. For a hard block the button only
 * navigates back. For any other type it shows a loading dialog and observes the view model's
 * unblock request. handleUnblockUserResponse then either marks the stored onboarding data as
 * unblocked and leaves, or shows an error snackbar.
 */
package com.velvitix.android.view.fragments.user_block

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.Utils.Enum.BlockTypeEnum
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.data.remote.editUserDetails.response.EditUserDetailsResponse
import com.velvitix.android.viewModel.FeedsViewModel

class UserBlockedFrag : Fragment() {

    companion object {
        const val BLOCK_TYPE = "block_type"
    }

    private lateinit var blockType:String

    /**
     * Lazy, so the dialog is only built on the first non-hard-block button tap, once the fragment
     * is attached.
     */
    private val customDialog by lazy {
        LoadingDialog(context!!)
    }
    private val feedsViewModel by lazy {
        ViewModelProvider(this).get(FeedsViewModel::class.java)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no string under BLOCK_TYPE this falls back to hard block, so the
        // screen shows hard-block content and the button only goes back.
        blockType = arguments?.getString(BLOCK_TYPE) ?: BlockTypeEnum.HARD_BLOCK.value
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_blocked, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs here because initLayout reads views through requireView, which needs the inflated
        // view.
        initLayout()
        requireView().findViewById<ImageView>(R.id.imageView_UserBlockedFrag_back)
            .setOnClickListener { activity?.onBackPressed() }

        requireView().findViewById<Button>(R.id.button_UserBlockedFrag_understand)
            .setOnClickListener {
                /** if soft block then unblock the user else go back on pressing understand btn **/
                if(blockType == BlockTypeEnum.HARD_BLOCK.value){
                    // Hard block: no request is sent.
                    activity?.onBackPressed()
                }else{
                    customDialog.showDialog(true)
                    // Each tap starts a new observation of the LiveData returned by unBlockUser;
                    // the handler dismisses the dialog shown just above.
                    feedsViewModel.unBlockUser().observe(this, Observer {
                        handleUnblockUserResponse(it)
                    })
                }
            }
    }


    /**
     * A block type that is neither hard nor soft leaves the layout's default texts and image
     * unchanged.
     */
    private fun initLayout(){
        /** Update Layout view as per Block Type **/
        if(blockType == BlockTypeEnum.HARD_BLOCK.value){
            requireView().findViewById<TextView>(R.id.textView_UserBlockedFrag_header).text = getString(R.string.you_ve_been_blocked_for_8_hours)
            requireView().findViewById<TextView>(R.id.textView_userBlockedFrag_body).text = getString(R.string.hard_block_text)
            context?.let { Glide.with(it).load(R.drawable.ic_hard_block).into(requireView().findViewById<ImageView>(R.id.imageView_UserBlockedFrag_imag)) }
        }else if(blockType == BlockTypeEnum.SOFT_BLOCK.value){
            requireView().findViewById<TextView>(R.id.textView_UserBlockedFrag_header).text = getString(R.string.yay_unblocked)
            requireView().findViewById<TextView>(R.id.textView_userBlockedFrag_body).text = getString(R.string.unblock_text)
            context?.let { Glide.with(it).load(R.drawable.ic_soft_block).into(requireView().findViewById<ImageView>(R.id.imageView_UserBlockedFrag_imag)) }
        }
    }


    private fun handleUnblockUserResponse(response: ApiResponse) {
        // Dismissed first so the loading dialog closes on success, failure and error alike.
        customDialog.dismissDialog()
        // Response and error are checked independently, so if both are set both branches run.
        response.response?.let {
            (it as EditUserDetailsResponse).apply {
                // Inside apply, success and message refer to the EditUserDetailsResponse fields.
                if (success) {
                    /** Change the user block status on Success **/
                    val onBoardingData = sessionManager.getOnBoardingData()
                    // Changes only the block status and writes the whole object back, so later
                    // session reads see the user as unblocked; if no data is stored, null is
                    // written back.
                    onBoardingData?.userData?.blockStatus = BlockTypeEnum.UNBLOCKED.value
                    sessionManager.setOnBoardingData(onBoardingData)
                    activity?.onBackPressed()
                } else {
                    // A failed unblock keeps the user on this screen, showing the server message
                    // or a generic error text.
                    requireView().findViewById<ConstraintLayout>(R.id.constrintLayout_UserBlockedFrag_parentContainer).showSnackbar(
                        message ?: getString(R.string.internal_server_error),
                        -1
                    )
                }
            }
        }
        response.error?.let {
            requireView().findViewById<ConstraintLayout>(R.id.constrintLayout_UserBlockedFrag_parentContainer).showSnackbar(
                it.message ?: getString(R.string.internal_server_error),
                -1
            )
        }
    }

}
