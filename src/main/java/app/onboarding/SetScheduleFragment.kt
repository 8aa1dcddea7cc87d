/*
 * Collects a partner gender and a call-time slot during onboarding, and pushes both to the session
 * component as a ScheduleFilter whenever either changes. On resume it reads the user's own gender
 * from the session's onboarding data and preselects the opposite option, once per created view.
 * Gender taps go through updateGenderViews, which keeps the row, label and icon states and
 * selectedEvent in step. Slot taps read the selected flags back from the list shared with the
 * adapter. submitRequest stores the filter and, once a slot is chosen, enables the host activity's
 * next button only when subscription data exists.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.feed.adapter.ScheduleAdapter
import app.model.CallTimeOption
import app.network.schedule.ScheduleFilter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.chatevents.GenderPreference
import kotlinx.android.synthetic.main.fragment_set_schedule.*
import java.util.Locale

/**
 * Holds the partner gender, event type and call-time slot, and saves them together as a
 * ScheduleFilter. The filter is written on resume, on each gender tap and on each slot tap.
 */
class SetScheduleFragment : Fragment() {
    /**
     * These defaults hold until onResume overwrites selectedGender and the first updateGenderViews
     * call overwrites selectedEvent.
     */
    private var selectedGender: String = GenderPreference.MALE.event
    private var selectedEvent: String = GenderPreference.FEMALE.event
    private var selectedTime: String = ""
    /**
     * Guards the one-time preselection in onResume so that a later resume does not undo the user's
     * own gender tap; onViewCreated resets it for each new view.
     */
    private var genderPreselected = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_set_schedule, container, false)
    }

    override fun onResume() {
        super.onResume()

        val response = ServiceLocator.sessionComponent.onboardingData

        // Missing data at any level falls back to the male value, and the US locale keeps the
        // uppercasing the same whatever the device language.
        selectedGender = response?.userData?.gender?.toUpperCase(Locale.US)
            ?: GenderPreference.MALE.event
        // Any value other than the male one counts as female here, including an unrecognized
        // string.
        val isFemale = selectedGender != GenderPreference.MALE.event

        if (!genderPreselected) {
            // Preselects the option opposite the user's gender: a female user gets the male option
            // selected, and a male user gets the female one.
            updateGenderViews(isFemale, !isFemale)
            genderPreselected = true
        }
        submitRequest()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        genderPreselected = false

        layout_male.setOnClickListener {
            it.isSelected = !it.isSelected

            layout_female.isSelected = false

            updateGenderViews(
                isMaleSelected = it.isSelected,
                isFemaleSelected = false
            )
            submitRequest()
        }

        layout_female.setOnClickListener {
            it.isSelected = !it.isSelected
            updateGenderViews(
                isMaleSelected = false,
                isFemaleSelected = it.isSelected
            )
            submitRequest()
        }

        val arrayList = ArrayList<CallTimeOption>()

        listOf(
            "9AM-1PM",
            "1PM-5PM",
            "5PM-9PM",
            "9PM-1AM",
        ).forEachIndexed { index, str ->
            arrayList.add(
                CallTimeOption(
                    key = str,
                    // no slot starts out selected
                    selected = index == -1,
                    value = str.toLowerCase(Locale.ENGLISH)
                )
            )
        }
        rv_schedule_callTime.adapter =
            ScheduleAdapter(context, arrayList, clicked = {
                arrayList.forEach {
                    if (it.selected) {
                        selectedTime = it.key
                    }
                }
                submitRequest()
            })

        rv_schedule_callTime.layoutManager = FlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.SPACE_AROUND
        }
    }

    private fun setNextButtonState(isEnable: Boolean) {
        activity?.findViewById<Button>(R.id.button_next)?.isSelected = isEnable
        activity?.findViewById<Button>(R.id.button_next)?.isEnabled = isEnable
    }

    private fun submitRequest() {
        ServiceLocator
            .sessionComponent
            .setScheduleBoardingData(
                ScheduleFilter(
                    gender = selectedGender,
                    matchGender = selectedEvent,
                    time = selectedTime
                )
            )

        // While no slot is chosen, the next button is left as it was.
        if (selectedTime.isNotEmpty()) {
            setNextButtonState(isEnable = ServiceLocator.sessionComponent.subscriptionData != null)
        }
    }

    private fun updateGenderViews(isMaleSelected: Boolean, isFemaleSelected: Boolean) {
        layout_male.isSelected = isMaleSelected
        tv_male.isSelected = isMaleSelected
        iv_male.isSelected = isMaleSelected

        layout_female.isSelected = isFemaleSelected
        tv_female.isSelected = isFemaleSelected
        iv_female.isSelected = isFemaleSelected

        // Female is the fallback, so deselecting both options stores the female value.
        selectedEvent = if (isMaleSelected) GenderPreference.MALE.event else GenderPreference.FEMALE.event
    }
}
