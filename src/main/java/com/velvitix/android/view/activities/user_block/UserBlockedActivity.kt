/*
 * Shows the blocked-user screen for the session's blockType. After the locale and layout are set,
 * bindBlockState fills the header, body and image. A hard block shows a button that only goes
 * back. Any other type shows a second button and runs a five-second progress countdown, after
 * which a click shows a loading dialog and observes viewModel.networkState. handleUnblockResult
 * then marks the cached onboarding data unblocked and leaves, or shows a snackbar. The timer is
 * cancelled on back and on destroy, and the dialog is dismissed on pause.
 */
package com.velvitix.android.view.activities.user_block

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import app.user.response.EditUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.chatevents.BlockStatus
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showSnackbar
import com.velvitix.android.view.activities.BaseActivity
import app.viewmodel.FeedsViewModel
import kotlinx.android.synthetic.main.fragment_user_blocked.*
import java.util.concurrent.TimeUnit

class UserBlockedActivity : BaseActivity() {
    private val loadingDialog by lazy { LoadingDialog(this) }

    private val viewModel by lazy {
        ViewModelProvider(this).get(FeedsViewModel::class.java)
    }

    /**
     * Kept so onBackPressed and onDestroy can cancel it; it stays null on the hard-block path,
     * where no timer starts.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)

        setContentView(R.layout.fragment_user_blocked)
        bindBlockState()
        // Every blockType other than the hard-block value, soft or unknown, takes the countdown
        // branch.
        if (ServiceLocator.sessionComponent.blockType == BlockStatus.HARD_BLOCK.value) {
            button_UserBlockedFrag_understand.visibility = View.VISIBLE
            bt_UserBlockedFrag_understand.visibility = View.GONE
            button_UserBlockedFrag_understand.setOnClickListener {
                onBackPressed()
            }
        }else {
            button_UserBlockedFrag_understand.visibility = View.GONE
            bt_UserBlockedFrag_understand.visibility = View.VISIBLE
            startProgressTimer()
        }
    }

    private fun handleUnblockResult(apiResponse: ApiResponse) {
        loadingDialog.dismissDialog()
        // The cast assumes the response is an EditUserDetailsResponse; any other type throws
        // ClassCastException.
        apiResponse.response?.also { response ->
            val responseBody = response as EditUserDetailsResponse
            when (responseBody.success) {
                true -> {
                    // Success writes the edited onboarding data back so the session holds the
                    // unblocked status; if onboardingData is null, null is written back.
                    val onBoardingResponse = ServiceLocator.sessionComponent.onboardingData
                    onBoardingResponse?.userData?.blockStatus = BlockStatus.UNBLOCKED.value
                    ServiceLocator.sessionComponent.onboardingData = onBoardingResponse
                    onBackPressed()
                }
                else -> {
                    this.constrintLayout_UserBlockedFrag_parentContainer.showSnackbar(
                        responseBody.message ?: getString(R.string.internal_server_error),
                        Snackbar.LENGTH_SHORT)
                }
            }
        }

        // Checked separately from response, so if both are set, both paths run.
        apiResponse.error?.also { error ->
            val errorMessage = error.message ?: getString(R.string.internal_server_error)
            this.constrintLayout_UserBlockedFrag_parentContainer.showSnackbar(
                errorMessage,
                Snackbar.LENGTH_SHORT)
        }
    }

    private fun bindBlockState() {
        // Holds a drawable id, not a string id; it stays 0 when blockType is neither value, and
        // the views keep their layout defaults.
        var textId = 0
        val blockType = ServiceLocator.sessionComponent.blockType
        if (blockType == BlockStatus.HARD_BLOCK.value){
            textId = R.drawable.ic_hard_block
            textView_UserBlockedFrag_header.text = getString(R.string.you_ve_been_blocked_for_8_hours, formatDuration(ServiceLocator.sessionComponent.blockedUserTime))
            textView_userBlockedFrag_body.text = getString(R.string.hard_block_text, formatDuration(ServiceLocator.sessionComponent.blockedUserTime))
            Glide.with(this).load(textId).into(imageView_UserBlockedFrag_imag)

        }
        else if (blockType == BlockStatus.SOFT_BLOCK.value){
            textId = R.drawable.ic_soft_block
            textView_UserBlockedFrag_header.text = getString(R.string.yay_unblocked)
            textView_userBlockedFrag_body.text = getString(R.string.unblock_text)
            Glide.with(this).load(textId).into(imageView_UserBlockedFrag_imag)
        }
    }

    private fun formatDuration(millis: Long) : String{
        // Integer division truncates. For example, 90,000,000 ms is 1500 min, which is over 1440,
        // so it gives 1 day. 7,200,000 ms is 120 min, so it gives 2 hours. Exactly 1440 min gives
        // 24 hours, exactly 60 gives 60 min, and under a minute gives 0 min.
        val timeInMinutes: Long = TimeUnit.MILLISECONDS.toMinutes(millis)
        return when {
            timeInMinutes > 1440 -> {//Returns Days
                getString(R.string.days,(timeInMinutes / 1440).toString())
            }
            timeInMinutes > 60 -> {//Returns Hours
                getString(R.string.hours,(timeInMinutes / 60).toString())
            }
            else -> {//Returns Min
                getString(R.string.min,(timeInMinutes).toString())
            }
        }
    }

    private fun startProgressTimer(){
        activeProgress.progress = 0

        val millisInFuture: Long = 5000
        val countDownInterval: Long = 80
        countDownTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Progress is the elapsed milliseconds, so with 1,200 ms left the bar reads 3,800.
                activeProgress.progress = (millisInFuture.toInt() - millisUntilFinished.toInt())
            }

            override fun onFinish() {
                // The last tick rarely lands on zero, so the bar is set to the full 5000 here.
                activeProgress.progress = millisInFuture.toInt()
                // The unblock button only becomes active once the countdown has finished
                bt_UserBlockedFrag_understand.setOnClickListener (object : View.OnClickListener{
                    override fun onClick(p0: View) {
                        loadingDialog.showDialog(true)
                        // The result arrives only through this lifecycle-bound observer, so
                        // handleUnblockResult runs when networkState emits while the activity is
                        // active.
                        viewModel.networkState.observe(this@UserBlockedActivity,
                            { apiResponse -> handleUnblockResult(apiResponse) })
                    }
                })
            }
        }.start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Cancelling here stops onFinish from firing after the user has left.
        countDownTimer?.cancel()

    }

    override fun onPause() {
        super.onPause()
        // Dismissed on pause so the dialog is not left showing when the activity goes to the
        // background.
        loadingDialog.dismissDialog()
    }

    override fun onDestroy() {
        // Cancelled before super so that no tick touches the views after destruction.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
