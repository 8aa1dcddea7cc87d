/*
 * Lets the user pick an age on a slider list and stores it in the shared onboarding data. The
 * selectable ages are built once in onCreate, and the slider's callback writes the age for the
 * current position. onPause fills in a default if needed and writes the object back to the session
 * component.
 */
package com.velvitix.android.view.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.velvitix.android.R
import com.velvitix.android.Adapters.RecyclerAdapter.AgeRecyclerAdapter
import com.velvitix.android.Utils.SliderLayoutManager
import com.velvitix.android.utils_new.ServiceLocator
import app.onboarding.model.OnBoardingResponse
import kotlinx.android.synthetic.main.fragment_select_age.view.*

class SelectAgeFrag : Fragment() {
    private lateinit var ageList: ArrayList<Int>

    private val onBoardingResponse: OnBoardingResponse by lazy {
        ServiceLocator.sessionComponent.onboardingData!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the ages 13 to 99, which is 87 entries, so an age's index is age minus 13.
        ageList = arrayListOf()
        for (i in 13..99) {
            ageList.add(i)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_age, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    private fun init() {
        view!!.recyclerView_selectChatFrag_age.adapter = AgeRecyclerAdapter(ageList)
        view!!.recyclerView_selectChatFrag_age.layoutManager = SliderLayoutManager(context) {
            try {
                // A list position is one ahead of the age index, which matches the +1 in
                // scrollRecycler. For example, position 6 gives ageList[5], which is 18.
                onBoardingResponse.userData?.age = ageList[it - 1]
            } catch (e: ArrayIndexOutOfBoundsException) {
                // positions before the first age are ignored
            }
        }

        // Starts the slider on the stored age, or on 18 when none is stored. An age outside 13 to
        // 99 gives index -1, which scrolls to position 0.
        val age = onBoardingResponse.userData?.age
        if (age != null) {
            scrollRecycler(ageList.indexOf(age))
        } else {
            scrollRecycler(ageList.indexOf(18))
        }
    }

    override fun onPause() {
        super.onPause()

        // Ensures an age is saved even if the slider never reported a position.
        if (onBoardingResponse.userData?.age == null) {
            onBoardingResponse.userData?.age = 18
        }
        ServiceLocator.sessionComponent.onboardingData = onBoardingResponse
    }

    override fun onResume() {
        super.onResume()

        // Next is always enabled here because onPause supplies a default age.
        changeNextButton(true)
    }

    private fun changeNextButton(shouldEnable: Boolean) {
        activity?.findViewById<Button>(R.id.button_next)?.isEnabled =
            shouldEnable
    }

    private fun scrollRecycler(position: Int) {
        view!!.recyclerView_selectChatFrag_age.scrollToPosition(position + 1)
    }
}
