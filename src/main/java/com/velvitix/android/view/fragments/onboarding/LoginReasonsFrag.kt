/*
 * Shows the stored onboarding response's login reasons as a single-choice list and enables the
 * host activity's next button only while one of them is selected. Clicks change the selected flags
 * on the one response object in place. onResume recomputes the button state, and onPause writes
 * the object back to sessionManager so the choice carries over to later pages.
 */
package com.velvitix.android.view.fragments.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvitix.android.Adapters.RecyclerAdapter.LoginReasonsRecyclerAdapter
import com.velvitix.android.R
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.data.remote.OnBoarding.onBoardingStatus.LoginReason

class LoginReasonsFrag : Fragment() {

    private val onBoardingResponse by lazy {
        sessionManager.getOnBoardingData()!!
    }
    private val mAdapter: LoginReasonsRecyclerAdapter by lazy {
        // The click callback can refer to mAdapter because it only runs after the lazy value has
        // been built. The cast requires userData and its loginReason list to be present as an
        // ArrayList, otherwise the first access throws.
        LoginReasonsRecyclerAdapter(
            onBoardingResponse.userData?.loginReason as ArrayList<LoginReason>,
            context
        ) { selectedReason ->
            onBoardingResponse.userData?.loginReason?.let { loginReason ->
                loginReason.forEach { reason ->
                    reason.selected = reason == selectedReason
                }
                // Each flag becomes true only for entries equal to the clicked one, so picking B
                // after A clears A; the whole list is redrawn because two rows change.
                mAdapter.notifyDataSetChanged()
                changeNextButton(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_reasons, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView_LoginReasonsFrag_reasons).adapter =
            mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView_LoginReasonsFrag_reasons).layoutManager =
            LinearLayoutManager(context)
    }

    override fun onResume() {
        super.onResume()
        // Starts disabled and is enabled if any reason is already selected: flags [false, true]
        // end enabled, while [false, false] stay disabled.
        changeNextButton(false)
        onBoardingResponse.userData?.loginReason?.forEach { reason ->
            if (reason.selected) {
                changeNextButton(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        sessionManager.setOnBoardingData(onBoardingResponse)
    }

    private fun changeNextButton(enabled: Boolean) {
        activity?.findViewById<ImageButton>(R.id.btn_on_boarding)?.isEnabled = enabled
    }
}
