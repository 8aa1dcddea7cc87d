/*
 * Shows the user's coin balance, a "call me" availability switch and an audio call button. The
 * coin label and the switch are driven by observers on session preference data, tied to the view
 * lifecycle. Tapping the overlay above the switch sends a toggle request through the
 * activity-scoped ChatFragViewModel and saves the returned schedule on success. The switch itself
 * is not clickable, so it changes only when the "schedule_data" observer fires. The audio button
 * disables itself on tap, and onResume enables it again.
 */
package com.velvitix.android.view.fragments.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.checkSubscription
import com.velvitix.android.utils_new.setUpdatedCoins
import com.velvitix.android.utils_new.showToast
import com.velvitix.android.utils_new.chatevents.GenderPreference
import com.velvitix.android.utils_new.livedata.ConfigPrefLiveData
import com.velvitix.android.utils_new.livedata.UserCoinsPrefLiveData
import com.velvitix.android.view.activities.AudioVideoCallActivity
import app.network.schedule.ScheduleApiResponse
import app.viewmodel.ChatFragViewModel
import app.viewmodel.PresenceViewModel
import kotlinx.android.synthetic.main.fragment_chat_now_host.*

class ChatNowHostFrag : Fragment() {

    private var callPending = false
    // Scoped to the host activity, so other fragments of that activity share the same instance;
    // activity!! throws if first accessed while detached.
    private val hostViewModel by lazy { ViewModelProvider(activity!!)[PresenceViewModel::class.java] }

    private val chatViewModel by lazy {
        ViewModelProvider(activity!!)[ChatFragViewModel::class.java]
    }

    // Lazily built from context!!, so onPause may create the dialog only to dismiss it.
    private val contextHelper by lazy { LoadingDialog(context!!) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to the fragment lifecycle, so values arrive only once started, after the view
        // exists, which requireView in updateToolbarScroll needs. Every selection turns collapsing
        // off.
        hostViewModel.selectedNavItem.observe(this) {
            updateToolbarScroll(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_now_host, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Closes a loading dialog left open by a pending toggle request.
        contextHelper.dismissDialog()

        try {
            if (callPending) {
                callPending = false
            }
        } catch (e: IllegalStateException) {

            callPending = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Undoes the disable done by the audio button's click listener, allowing one tap per
        // return to this screen.
        btn_audio_call.isEnabled = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows the cached balance at once; the observer below updates it whenever the
        // "user_coins_data" preference changes.
        tv_my_coins.setUpdatedCoins(ServiceLocator.sessionComponent.userCoinsData)
        UserCoinsPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "user_coins_data").observe(
            viewLifecycleOwner
        ) {
            tv_my_coins.setUpdatedCoins(it)
        }

        ConfigPrefLiveData(ServiceLocator.sessionComponent.userPrefs, "schedule_data").observe(
            viewLifecycleOwner
        ) { schedule ->

            val isActive = schedule?.is_active ?: false

            // The switch shows on only when a profile exists and isActive holds.
            val isAvailable = ServiceLocator.sessionComponent.userData != null &&
                    isActive

            // Example: a null schedule gives isActive false, so the switch is off and the label
            // reads "don't call me".
            sw_chatNowFrag_callMe.isChecked = isAvailable

            tv_chatNowFrag_callMe.text =
                if (sw_chatNowFrag_callMe.isChecked)
                    getString(R.string.call_me)
                else
                    getString(R.string.don_t_call_me)
        }

        // Taps on the switch itself are ignored; layout_over_sw_button receives them, so the
        // visible state only follows stored schedule data.
        sw_chatNowFrag_callMe.isClickable = false

        layout_over_sw_button.setOnClickListener {

            val schedule = ServiceLocator.sessionComponent.scheduleData

            // The request asks for the opposite of the stored state, e.g. stored true sends
            // is_active false.
            val isActive = schedule?.is_active ?: false


            val requestBodyMap =
                mapOf(
                    Pair("is_active", !isActive),
                    Pair("call_time", "3PM-3AM"),
                    Pair("gender", GenderPreference.FEMALE.event),
                    Pair("matchGender", GenderPreference.MALE.event),
                    Pair("chat_type", 1),
                    Pair("is_host", true)
                )
            // Stays up until the response arrives or onPause dismisses it.
            contextHelper.showDialog(false)
            // Observed with the fragment as owner, and each tap adds a new observer; a null return
            // means nothing is observed.
            chatViewModel.toggleActiveStatus(requestBodyMap)?.observe(this) {
                contextHelper.dismissDialog()
                it.response?.run {
                    // The cast throws if the response is any other type.
                    val response = this as ScheduleApiResponse
                    if (response.success) {
                        // Only a successful reply replaces the session schedule, but its message
                        // is toasted either way.
                        ServiceLocator.sessionComponent
                            .scheduleData = response.schedule_call_data
                    }
                    activity?.showToast(response.message.orEmpty(), Toast.LENGTH_LONG)
                }
                // Falls back to a generic message when the error has none.
                it.error?.run {
                    activity?.showToast(
                        this.message ?: getString(R.string.oops_something_went_wrong),
                        Toast.LENGTH_LONG
                    )
                }
            }
        }

        ServiceLocator.appComponent.logEvent("switch_to_chats", null)

        context?.run {
            LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)
        }

        setupAudioButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun openAudioCall() {
        // Clears earlier call data before the call screen opens.
        ServiceLocator.sessionComponent.callData = null
        checkSubscription()

        startActivity(Intent(context, AudioVideoCallActivity::class.java))

    }

    // true enables scroll with enter-always-collapsed; false clears all flags so the toolbar stays
    // fixed.
    private fun updateToolbarScroll(canScroll: Boolean) {
        val toolbar = requireView().findViewById<CollapsingToolbarLayout>(R.id.collapseToolbar_chatNowFrag_toolbar)
        val params = toolbar.layoutParams as AppBarLayout.LayoutParams
        if (canScroll){
            params.scrollFlags = (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED)
        } else {
            params.scrollFlags = 0
        }
        // Setting layoutParams again makes the view apply the changed scroll flags.
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapseToolbar_chatNowFrag_toolbar).layoutParams = params
    }

    private fun setupAudioButton() {
        requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_call).setOnClickListener {
            // disable button until the fragment is resumed again
            val btnAudioCall = requireView().findViewById<AppCompatImageButton>(R.id.btn_audio_call)
            // Stops repeated taps from starting several call activities.
            btnAudioCall.isEnabled = false
            openAudioCall()
        }
    }

}
