/*
 * Runs the in-call screen of an audio call inside DummyAudioCallActivity, which the fragment casts
 * its host to and drives through hangUp, mic, speaker and coin calls. The activity's
 * connectingLiveData switches the screen: true shows the connecting layout with the match's
 * avatar, and false builds the in-call layout, loads an optional game page in a WebView and starts
 * one CountDownTimer. Each timer tick rewrites the countdown text and progress bar and, at fixed
 * elapsed seconds, bills or credits coins, shows the report hint or ends the call. Chat requests,
 * reports and gifts read the player and match from ServiceLocator.sessionComponent and report back
 * through toasts and the view model's LiveData.
 */
package app.audiocall.fragment

import android.animation.Animator
import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getDisplayWidth
import com.velvitix.android.utils_new.loadUserImage
import com.velvitix.android.utils_new.showReportDialog
import com.velvitix.android.utils_new.isSubscriptionActive
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.view.activities.DummyAudioCallActivity

import app.audio.request.AudioMatchRequest
import app.audio.request.AudioReportRequest
import app.audio.response.AudioMatchResponse as AudioCallChatReqResponse
import app.audio.response.AudioReportResponse
import app.viewmodel.AudioCallViewModel

import java.net.URLEncoder
import java.util.Calendar

class AudioCallFragment : Fragment() {

    /**
     * Created only on the first non-connecting emission and kept afterwards, so later emissions do
     * not restart the countdown; cancelled only in onDetach.
     */
    private var callTimer: CountDownTimer? = null
    /**
     * Toggled by the mute icon and applied again each time the in-call layout is built.
     */
    private var muted = false
    private var speakerOn = true
    /**
     * Replaced by callData.callTime once the call starts; onTick subtracts the remaining seconds
     * from it to get callTimeLimit.
     */
    private var ringDurationSeconds = 60

    private val callActivity by lazy {
        // Host must be DummyAudioCallActivity, or the first use throws ClassCastException.
        activity as DummyAudioCallActivity
    }

    private val viewModel by lazy {
        // Scoped to this fragment, so the chat and report LiveData only live as long as the
        // fragment.
        ViewModelProvider(this).get(AudioCallViewModel::class.java)
    }

    /**
     * Full track width of the time bar: display width minus _40sdp, in pixels; onTick scales it by
     * the remaining fraction.
     */
    private val progressWidth by lazy {
        (callActivity.getDisplayWidth() - resources.getDimension(R.dimen._40sdp)).toInt()
    }

    private val progressHeight by lazy {
        resources.getDimension(R.dimen._50sdp).toInt()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_audio_call, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Clips the end-call button's drawing to its background outline.
        requireView().findViewById<ConstraintLayout>(R.id.button_videoFrag_endCall).clipToOutline = true

        try {
            // Enables remote WebView debugging only when the app is built debuggable; failures
            // here are ignored so the call screen still sets up.
            WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        } catch (ignore: Exception) {
        }

        callActivity.connectingLiveData.observe(viewLifecycleOwner, Observer { connecting ->
            val calendar = Calendar.getInstance()
            val year = calendar[Calendar.YEAR]
            // A missing year of birth falls back to 0, so the age shown is then the current year
            // itself.
            val age = year - (ServiceLocator.sessionComponent.callData?.yob ?: 0)
            if (connecting) {
                // Resets the seconds-elapsed counter kept on the activity, which onTick later
                // raises each second.
                callActivity.callTimeLimit = 0
                requireView().findViewById<ConstraintLayout>(R.id.layout_call_in_progress).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.layout_connecting).visibility = View.VISIBLE
                val matchUserId = ServiceLocator.sessionComponent.callData?.matchUserId
                if (matchUserId != null) {
                    setChatEnabled(true)
                    val requestBuilder = context?.let {
                        Glide.with(this)
                    }
                    // The image URL is the avatarImage50 prefix followed by the URL-encoded match
                    // user id; the session's glide signature is passed so Glide caches it by that
                    // key, with a fixed fallback.
                    requestBuilder?.loadUserImage(requireView().findViewById(R.id.iv_connecting_img), "${ServiceLocator.sessionComponent.checkAppVersion?.avatarImage50}" + URLEncoder.encode(matchUserId, "UTF-8"), R.drawable.default_user,
                            ServiceLocator.sessionComponent.glideSignature ?: "c_t")
                }
                // While connecting, nothing below runs, so the timer and call controls are only
                // set up once connecting turns false.
                return@Observer
            }
            requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_chat).visibility =
                    if (isSubscriptionActive()) View.GONE else View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_giftCoins).visibility =
                    if (isSubscriptionActive()) View.GONE else View.VISIBLE
            try {
                // No game URL means the WebView is left unloaded.
                ServiceLocator.sessionComponent.callData?.gameUrl?.let { url ->
                    requireView().findViewById<WebView>(R.id.webView_audioCallFrag_game).apply {
                        this.isSoundEffectsEnabled = false
                        settings.javaScriptEnabled = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        settings.setGeolocationEnabled(true)
                        settings.useWideViewPort = true
                        settings.loadWithOverviewMode = true

                        settings.allowContentAccess = true
                        settings.loadsImagesAutomatically = true
                        settings.domStorageEnabled = true
                        settings.setAppCacheEnabled(false)

                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        webChromeClient = WebChromeClient()

                        val cookieManager = CookieManager.getInstance()
                        cookieManager.setAcceptCookie(true)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                        }

                        // Renders the game page in software rather than through a hardware layer.
                        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

                        settings.allowFileAccess = true
                        loadUrl(url)
                    }
                }
                // Background colour and client are set even when no game URL exists, and any
                // exception here skips to the finally block.
                requireView().findViewById<WebView>(R.id.webView_audioCallFrag_game).setBackgroundColor(ResourcesCompat.getColor(resources, R.color.colorAccent, null))

                requireView().findViewById<WebView>(R.id.webView_audioCallFrag_game).webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        // The game view is revealed only after the first page finishes; it goes
                        // through the fragment's nullable view so a late callback after the view
                        // is gone does nothing.
                        this@AudioCallFragment.view?.findViewById<WebView>(R.id.webView_audioCallFrag_game)?.visibility = View.VISIBLE
                    }

                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        if (url != null) view?.loadUrl(url)
                        // Returning true after loading the URL in the same view keeps every
                        // navigation inside this WebView instead of passing it to another app.
                        return true
                    }
                }
            } catch (e: Exception) {
                // the game view is optional; the call screen is set up regardless
            } finally {
                // The finally block makes the call controls and timer appear whether or not the
                // game setup threw.
                startConnectingAnimation()

                // call controls
                setMuteState(muted)
                setSpeakerState(speakerOn)
                requireView().findViewById<ConstraintLayout>(R.id.layout_call_in_progress).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.layout_connecting).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textView_audioCallFrag_userDetails).text =
                        "${ServiceLocator.sessionComponent.callData?.name}, $age"
                // Timer length in milliseconds comes from callTime in seconds, with 2 as fallback;
                // e.g. callTime 90 gives a 90000 ms countdown.
                val currentTimeInSeconds = ServiceLocator.sessionComponent.callData?.callTime ?: 2
                val currentTimeInMillis = currentTimeInSeconds * 1000
                // The fallback here is 60, not the 2 used for the timer length.
                ringDurationSeconds = ServiceLocator.sessionComponent.callData?.callTime ?: 60
                // Guards against a second timer when connectingLiveData emits false again.
                if (callTimer == null) {
                    startCallTimer(currentTimeInMillis.toLong())
                }

                // cancel call
                requireView().findViewById<ConstraintLayout>(R.id.button_videoFrag_endCall).setOnClickListener {
                    callActivity.hangUp(DummyAudioCallActivity.HangUpReason.HANG_UP_BY_USER)
                }

                // gift icon click opens the gift dialog
                requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_giftCoins).apply {
                    setOnClickListener {
                        // The gift icon stays selected until the dialog's cancel listener clears
                        // it.
                        isSelected = true
                        showGiftDialog()
                    }
                }
            }
        })

        // set speaker icon click
        requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_speaker).setOnClickListener {
            // The flag flips even when Bluetooth is connected and setSpeakerState leaves the route
            // unchanged.
            speakerOn = !speakerOn
            setSpeakerState(speakerOn)
        }

        // set mute icon click
        requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_mute).setOnClickListener {
            muted = !muted
            setMuteState(muted)
        }

        // set chat icon click
        requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_chat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The chat icon is disabled before anything is checked, and stays disabled whether
                // the request succeeds, fails or is never sent.
                setChatEnabled(false)

                ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.let { playerId ->
                    ServiceLocator.sessionComponent.callData?.let { callMatch ->
                        if (callMatch.host == false) {
                            val audioMatchRequest = callMatch.matchId?.let {
                                AudioMatchRequest(playerId, it, false)
                            }
                            audioMatchRequest?.let {
                                Toast.makeText(context, getString(R.string.requesting), Toast.LENGTH_SHORT).show()
                                viewModel.sendAudioCallChat(it)
                                        .observe(viewLifecycleOwner, Observer {
                                            it?.response?.let { response ->
                                                val chatRequestResponse = response as AudioCallChatReqResponse
                                                // An unsuccessful response is silent; only an error
                                                // object produces a failure toast.
                                                if (chatRequestResponse.success) {
                                                    ServiceLocator.appComponent.logEvent("stomp_audio_sent_chat_request", null)
                                                    setChatEnabled(false)
                                                    Toast.makeText(context, chatRequestResponse.message, Toast.LENGTH_LONG).show()
                                                }
                                            }
                                            it?.error?.let {
                                                Toast.makeText(context, it.message ?: getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show()
                                            }
                                        })
                            }
                        } else {
                            callActivity.showToast("Request has been sent.", Toast.LENGTH_SHORT)
                        }
                    }
                }
            }
        })

        // set report icon click
        requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_report).setOnClickListener {
            val title = getString(R.string.report_chat)
            callActivity.showReportDialog(title) { message ->
                ServiceLocator.sessionComponent.userData?.userDetails?.playerId?.let { playerId ->
                    ServiceLocator.sessionComponent.callData?.let { callMatch ->
                        if (callMatch.matchId != null && callMatch.matchUserId != null) {
                            val audioReportRequest = AudioReportRequest(callMatch.matchId!!, playerId, callMatch.matchUserId!!, message)
                            Toast.makeText(context, getString(R.string.reporting), Toast.LENGTH_SHORT).show()
                            viewModel.sendAudioCallReport(audioReportRequest)
                                    .observe(viewLifecycleOwner, Observer {
                                        it?.response?.let { response ->
                                            val audioReportResponse = response as AudioReportResponse
                                            if (audioReportResponse.success) {
                                                ServiceLocator.appComponent.logEvent("stomp_audio_report", null)
                                                Toast.makeText(context, audioReportResponse.message, Toast.LENGTH_LONG).show()
                                                // A successful report also ends the call with reason
                                                // REPORT.
                                                callActivity.hangUp(DummyAudioCallActivity.HangUpReason.REPORT)
                                            }
                                        }
                                        it?.error?.let {
                                            Toast.makeText(context, it.message ?: getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show()
                                        }
                                    })
                        }
                    }
                }
            }
        }
    }

    /**
     * Pads a single digit with a leading zero for the mm:ss timer: 5 becomes "05", 12 stays "12".
     */
    private fun Long.calculateTime() = if (this < 10) "0$this" else this.toString()

    private fun startConnectingAnimation() {
        // A listener is added each time this runs, and each repeat narrows playback to the given
        // frame range.
        requireView().findViewById<LottieAnimationView>(R.id.lottie_connecting_call)
                .addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                        try {
                            // The catch covers a repeat that fires after the fragment's view has
                            // gone.
                            view!!.findViewById<LottieAnimationView>(R.id.lottie_connecting_call).apply {
                                // keep looping the middle segment of the animation
                                setMinAndMaxFrame(181, 540)
                            }
                        } catch (e: NullPointerException) {
                        }
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }
                })
    }

    /**
     * Fades the report hint text and its arrow in or out together, and marks the report icon
     * selected while the hint is visible.
     */
    private fun animateReportVisibility(visibility: Int, visible: Boolean) {
        requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_report).apply {
            isSelected = visible
            val animation: Animation = if (visible) {
                AnimationUtils.loadAnimation(callActivity, R.anim.anim_fade_in)
            } else {
                AnimationUtils.loadAnimation(callActivity, R.anim.anim_fade_out)
            }
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // Both views are made visible at the start so a fade-out has something to
                    // fade; the requested visibility is applied only when the animation ends.
                    requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_down_arrow_audio).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation?) {
                    requireView().findViewById<TextView>(R.id.tv_report).visibility = visibility
                    requireView().findViewById<ImageView>(R.id.iv_down_arrow_audio).visibility = visibility
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            // One Animation instance drives both views, so the listener runs for each of them.
            requireView().findViewById<TextView>(R.id.tv_report).startAnimation(animation)
            requireView().findViewById<ImageView>(R.id.iv_down_arrow_audio).startAnimation(animation)
        }
    }

    private fun setChatEnabled(enabled: Boolean) {
        requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_chat).isEnabled = enabled
        // The icon is shown selected while it is disabled.
        requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_chat).isSelected = !enabled
    }

    private fun setMuteState(isMuted: Boolean) {
        requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_mute).isSelected = isMuted
        callActivity.setMicMuted(isMuted)
    }

    private fun setSpeakerState(isSpeaker: Boolean) {
        if (!callActivity.bluetoothConnected) {
            // The speaker icon is selected when the speaker is off, the reverse of the mute icon.
            requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_speaker).isSelected = !isSpeaker
            callActivity.setSpeakerOn(isSpeaker)
        } else {
            // With Bluetooth connected the icon and audio route stay as they are, and only a toast
            // is shown.
            callActivity.runOnUiThread { Toast.makeText(callActivity, "Connected with Bluetooth", Toast.LENGTH_LONG).show() }
        }
    }

    /**
     * Ticks once per second from runFor down; onTick derives elapsed whole seconds as (runFor -
     * millisUntilFinished) / 1000, and onFinish ends the call with reason TIMEOUT.
     */
    private fun startCallTimer(runFor: Long) {
        callTimer = object : CountDownTimer(runFor, 1000) {
            override fun onFinish() {
                callActivity.hangUp(DummyAudioCallActivity.HangUpReason.TIMEOUT)
            }

            override fun onTick(millisUntilFinished: Long) {
                try {
                    // Each check fires only when a tick lands in that exact elapsed second. Minute
                    // ticks fall at elapsed 2, 62, 122, and so on; elapsed 0 gives -2 % 60 = -2,
                    // so no tick fires at the start.
                    val showMinuteTick = (((runFor - millisUntilFinished) / 1000) - 2) % 60 == 0L
                    val showOneMore = ((runFor - millisUntilFinished) / 1000).toInt() == 5
                    val showFinishTick = ((runFor - millisUntilFinished) / 1000).toInt() == 9
                    val removeOption = ((runFor - millisUntilFinished) / 1000).toInt() == 10
                    // Coin ticks fall at elapsed 20, 80, 140, and so on; they never share a second
                    // with minute ticks because the two offsets differ by 18.
                    val showCoinTick = (((runFor - millisUntilFinished) / 1000) - 20) % 60 == 0L
                    // For a call flagged isFirst3Call, elapsed second 18 ends the call with reason
                    // HANG_UP_BY_USER.
                    val hangUpCall = ((runFor - millisUntilFinished) / 1000).toInt() == 18 && ServiceLocator.sessionComponent.callData?.isFirst3Call == true
                    if (showMinuteTick) {
                        // Minute number is (elapsed - 2) / 60 + 1: elapsed 2 gives 1, elapsed 62
                        // gives 2.
                        callActivity.deductCoinsPerMinute((((runFor - millisUntilFinished) / 1000) - 2).div(60).toInt() + 1)
                    } else if (hangUpCall) {
                        callActivity.hangUp(DummyAudioCallActivity.HangUpReason.HANG_UP_BY_USER)
                    } else if (showCoinTick) {
                        // Same numbering for credits: elapsed 20 gives 1, elapsed 80 gives 2.
                        callActivity.addCoinsPerMinute((((runFor - millisUntilFinished) / 1000) - 20).div(60).toInt() + 1)
                    }
                    if (showMinuteTick) {
                        callActivity.deductCoinsPerMinute((((runFor - millisUntilFinished) / 1000) - 2).div(60).toInt() + 1)
                    }
                    // Report hint sequence: fade in at elapsed 5, fade out at 9, and at 10 force
                    // the icon unselected and both hint views gone in case the fade-out never
                    // finished.
                    if (showOneMore) {
                        // fade the report hint in
                        animateReportVisibility(View.VISIBLE, true)
                    } else if (showFinishTick) {
                        // fade the report hint out
                        animateReportVisibility(View.GONE, false)
                    } else if (removeOption) {
                        requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_report).isSelected = false
                        requireView().findViewById<TextView>(R.id.tv_report).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_down_arrow_audio).visibility = View.GONE
                    }
                    // weight2 is the remaining fraction of the call, and weight1 is that fraction
                    // one second earlier.
                    val weight1 = (millisUntilFinished + 1000).toFloat() / runFor
                    val weight2 = millisUntilFinished.toFloat() / runFor
                    // With ringDurationSeconds equal to callTime this is elapsed seconds: callTime
                    // 120 and 90000 ms left give 30.
                    callActivity.callTimeLimit = ((ringDurationSeconds - millisUntilFinished / 1000).toInt())
                    requireView().findViewById<TextView>(R.id.tv_timer_for_call).text =
                            getString(R.string.ends_in, "${(millisUntilFinished / (60 * 1000) % 60).calculateTime()}:${(millisUntilFinished / 1000 % 60).calculateTime()}")
                    val width1 = (weight1 * progressWidth)
                    val width2 = (weight2 * progressWidth)
                    requireView().findViewById<View>(R.id.view_progress)
                            .animate()
                            .translationXBy(width1)
                            .translationX(width2)
                            .setDuration(1000)
                    // The bar's width tracks the remaining fraction: runFor 60000, 30000 ms left
                    // and progressWidth 600 give a 300 px wide bar.
                    requireView().findViewById<View>(R.id.view_progress).layoutParams = ConstraintLayout.LayoutParams(width2.toInt(), progressHeight)
                } catch (e: IllegalStateException) {
                }
            }
        }.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // The timer outlives onDestroyView until here; ticks in between reach requireView, which
        // throws IllegalStateException, and onTick catches that.
        callTimer?.cancel()
    }

    private fun showGiftDialog() {
        val dialog = Dialog(callActivity)
        dialog.setContentView(R.layout.dialog_gift_coins)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // The window is anchored to the bottom with a y offset of _210sdp, falling back to 0 with
        // no context; the edited attributes are assigned back to the window.
        dialog.window?.attributes.apply {
            this?.y = context?.resources?.getDimension(R.dimen._210sdp)?.toInt() ?: 0
        }.apply {
            this?.gravity = Gravity.BOTTOM
        }.let {
            dialog.window?.attributes = it
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        dialog.findViewById<FrameLayout>(R.id.layout_btn_100).setOnClickListener {
            // Each amount button asks the activity to request that many coins for the host and
            // then cancels the dialog, which runs the cancel listener below.
            callActivity.requestCoinsForHost(100)
            dialog.cancel()
        }

        dialog.findViewById<FrameLayout>(R.id.layout_btn_200).setOnClickListener {
            callActivity.requestCoinsForHost(200)
            dialog.cancel()
        }

        dialog.findViewById<FrameLayout>(R.id.layout_btn_500).setOnClickListener {
            callActivity.requestCoinsForHost(500)
            dialog.cancel()
        }

        dialog.findViewById<FrameLayout>(R.id.layout_btn_1000).setOnClickListener {
            callActivity.requestCoinsForHost(1000)
            dialog.cancel()
        }

        dialog.setOnCancelListener {
            // Cancelling by button, back press or outside touch clears the gift icon's selected
            // state set when the dialog opened.
            requireView().findViewById<ImageView>(R.id.imageView_audioCallFrag_giftCoins).isSelected = false

        }
        dialog.show()
    }
}
