/*
 * Lets the user choose a gender, marks the chosen option and stores its event string in the shared
 * onboarding data. Clicks log an analytics event and go through selectGender. onResume restores an
 * earlier choice, and onPause writes the object back to the session component.
 */
package com.velvitix.android.view.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.Utils.Enum.GenderTypes
import app.onboarding.model.OnBoardingResponse
import kotlinx.android.synthetic.main.fragment_select_gender.view.*

class SelectGenderFrag : Fragment() {
    // Taken from the session component on first use; the non-null assertion throws if no
    // onboarding data is set.
    private val onBoardingData: OnBoardingResponse by lazy {
        ServiceLocator.sessionComponent.onboardingData!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_gender, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.relativeLayout_male.setOnClickListener {
            ServiceLocator.appComponent.logEvent("onboarding_select_male", null)
            selectGender(GenderTypes.MALE.event)
        }
        this.view!!.relativeLayout_female.setOnClickListener {
            ServiceLocator.appComponent.logEvent("onboarding_select_female", null)
            selectGender(GenderTypes.FEMALE.event)
        }
    }

    // Sets the selected state on the container and icon of the matching option and clears the
    // other one, so only one option looks chosen. It also enables next.
    private fun selectGender(genderType: String) {
        view!!.relativeLayout_female.isSelected = (genderType == GenderTypes.FEMALE.event)
        view!!.imageView_female.isSelected = (genderType == GenderTypes.FEMALE.event)

        view!!.relativeLayout_male.isSelected = (genderType == GenderTypes.MALE.event)
        view!!.imageView_male.isSelected = (genderType == GenderTypes.MALE.event)

        onBoardingData.userData?.gender = genderType
        changeNextButton(true)
    }

    override fun onResume() {
        super.onResume()
        // Next stays disabled until a gender exists. A stored gender is then reapplied so the
        // views show it when the user returns to this page.
        changeNextButton(onBoardingData.userData?.gender != null)
        onBoardingData.userData?.gender?.let { selectGender(it) }
    }

    override fun onPause() {
        super.onPause()
        ServiceLocator.sessionComponent.onboardingData = onBoardingData
    }

    // Looks the button up in the host activity; the safe calls make this do nothing when the
    // fragment is detached or the button is missing.
    private fun changeNextButton(shouldEnable: Boolean) {
        activity?.findViewById<Button>(R.id.button_next)?.isEnabled =
            shouldEnable
    }
}
