/*
 * Lets the user pick one chatmate trait from the stored onboarding response, under a heading
 * chosen by gender, and enables the host activity's next button only while a trait is selected.
 * The response is loaded in onViewCreated and changed in place by clicks. It is checked again in
 * onResume and saved back to sessionManager in onPause, so onViewCreated must run before either of
 * those touches onBoardingData.
 */
package com.velvitix.android.view.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.Adapters.RecyclerAdapter.MyBestTraitRecyclerAdapter
import com.velvitix.android.R
import com.velvitix.android.Utils.Enum.GenderTypes
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.KeySelectedValue
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.OnBoardingResponse

class MyBestTraitFrag : Fragment() {
    private lateinit var mAdapter: MyBestTraitRecyclerAdapter
    private lateinit var onBoardingData: OnBoardingResponse

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_best_trait, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Assigned here rather than at construction, so onResume and onPause depend on the view
        // having been created first; the !! throws when nothing is stored.
        onBoardingData = sessionManager.getOnBoardingData()!!
        // The cast requires chatmateTrait to be a non-null ArrayList. In the callback each entry's
        // flag is set to whether it equals the clicked value, which leaves a single selection, and
        // then every row is redrawn.
        mAdapter = MyBestTraitRecyclerAdapter(
            onBoardingData.userData?.chatmateTrait as ArrayList<KeySelectedValue>,
            context
        ) { selectedValue ->
            onBoardingData.userData?.chatmateTrait?.let { chatmateTrait ->
                chatmateTrait.forEach { value ->
                    chatmateTrait[chatmateTrait.indexOf(value)].selected = value == selectedValue
                }
                mAdapter.notifyDataSetChanged()
                changeNextButton(true)
            }
        }
        // The stored gender is upper-cased before it is compared with GenderTypes.FEMALE.event. A
        // match shows the wish-to-find prompt, any other value shows the best-trait prompt, and a
        // null gender leaves the layout's own text.
        onBoardingData.userData?.gender?.let { gender ->
            requireView().findViewById<TextView>(R.id.textViewMyBestTrait).text =
                getString(
                    when (gender.toUpperCase()) {
                        GenderTypes.FEMALE.event -> R.string.trait_you_wish_to_find_in_a_new_person
                        else -> R.string.select_your_best_trait
                    }
                )
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView_MyBestTrait_reasons).adapter =
            mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView_MyBestTrait_reasons).layoutManager =
            LinearLayoutManager(context)
    }

    override fun onResume() {
        super.onResume()
        // Follows the same rule as the first visit: the button starts disabled and is enabled if a
        // trait from an earlier pass is still selected.
        changeNextButton(false)
        onBoardingData.userData?.chatmateTrait?.forEach { value ->
            if (value.selected) {
                changeNextButton(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        sessionManager.setOnBoardingData(onBoardingData)
    }

    private fun changeNextButton(enabled: Boolean) {
        activity?.findViewById<ImageButton>(R.id.btn_on_boarding)?.isEnabled = enabled
    }

}
