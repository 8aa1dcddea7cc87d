/*
 * Runs a step-by-step onboarding flow in one container, moving through a list of fragments each
 * time the Next button is pressed and submitting the collected data after the last step. For the
 * India resource set, showNextFragment can grow or shrink the step list using the shared
 * phoneVerified flag and a stored app-version response. On the last step it shows the loader and
 * observes UserViewModel.getUserData. handleResponse then either shows the completion fragment or
 * a snackbar. After recreation, onCreate swaps the restored fragment into the list so that later
 * index lookups still match the fragment on screen.
 */
package com.velvitix.android.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.res.id.ResourceIds
import com.google.android.material.snackbar.Snackbar
import app.onboarding.response.OnBoardingCompleteResponse
import app.onboarding.LocationFragment
import com.velvitix.android.view.fragments.onboarding.OnBoardingCompleteFrag
import com.velvitix.android.view.fragments.onboarding.SelectAgeFrag
import com.velvitix.android.view.fragments.onboarding.SelectGenderFrag
import app.onboarding.SetScheduleFragment
import app.viewmodel.UserViewModel
import com.velvitix.android.R
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.isIndiaForResource
import com.velvitix.android.utils_new.replaceFragment
import com.velvitix.android.utils_new.showSnackbar

class OnBoardingActivity : AppCompatActivity() {

    /**
     * Ordered onboarding steps; a step's position here decides what follows it, and
     * showNextFragment may append or remove a fourth entry.
     */
    private val fragments = arrayListOf<Fragment>(
        SelectGenderFrag(),
        SelectAgeFrag(),
        LocationFragment()
    )
    private val loader: LoadingDialog by lazy { LoadingDialog(this) }
    private val viewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private val viewCache = HashMap<Int, View?>()

    companion object {
        // Process-wide flag shared by every instance of this activity; it stays false until set
        // here and is only read when choosing the steps.
        fun setPhoneVerified(value: Boolean) {
            phoneVerified = value
        }

        private var phoneVerified = false
    }

    /**
     * Called by the getUserData observer; a null payload means the request failed, so the error
     * text or a generic retry message is shown.
     */
    private fun handleResponse(response: ApiResponse) {
        loader.dismissDialog()
        when (val message = response.response) {
            null -> {
                (getCachedView(ResourceIds.constraintLayout_onBoardingActivity_parentContainer) as ConstraintLayout).showSnackbar(
                    response.error?.message ?: "Please try again",
                    Snackbar.LENGTH_SHORT
                )
            }
            else -> {
                message as OnBoardingCompleteResponse
                // Only an explicit success moves on to the completion screen after refreshing the
                // profile; a false or null flag shows the server message instead.
                when (message.success) {
                    true -> {
                        ServiceLocator.appComponent.logEvent("onboarding_complete_coins ",null)
                        viewModel.getProfile();
                        supportFragmentManager.replaceFragment(
                            R.id.frameLayout_onboardingActivity_container,
                            OnBoardingCompleteFrag()
                        )
                    }
                    else -> {
                        (getCachedView(ResourceIds.constraintLayout_onBoardingActivity_parentContainer) as ConstraintLayout).showSnackbar(
                            message.message ?: "Please try again",
                            Snackbar.LENGTH_SHORT
                        )
                    }
                }
            }
        }
    }

    private fun showNextFragment() {
        val fragmentState = ""+phoneVerified+" "+fragments.size
        if(isIndiaForResource()){
            val indiaFragmentState = ""+phoneVerified+" "+fragments.size
            // With four steps and a verified phone, the appended last step is dropped. With three
            // steps, no verification and showChatTab set, SetScheduleFragment is appended.
            // Clearing the stored response stops another append on a later press.
            if(fragments.size == 4 && phoneVerified){
                fragments.removeAt(3)
            }else if(fragments.size == 3 && !phoneVerified){
              val versionResponse = ServiceLocator.sessionComponent.checkAppVersion
                if(versionResponse?.showChatTab == true) {
                    ServiceLocator.sessionComponent.setCheckAppVersion(null)
                    fragments.add(SetScheduleFragment())
                }
            }
        }
        val currentFragment = supportFragmentManager.findFragmentById(R.id.frameLayout_onboardingActivity_container)
        // Fragment.equals is identity, so this matches only the exact instance in the list. If
        // nothing matches, the index is -1, which is not lastIndex, and inc() shows fragments[0].
        val currentFragmentIndex = fragments.indexOf(currentFragment)
        if (currentFragmentIndex != fragments.lastIndex) {
            val fragment = fragments[currentFragmentIndex.inc()]
            supportFragmentManager.replaceFragment(
                R.id.frameLayout_onboardingActivity_container,
                fragment
            )
        } else {
            // Past the last step: the loader stays up until handleResponse dismisses it.
            loader.showDialog(false)
            viewModel.getUserData().observe(this) { handleResponse(it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 101 is forwarded to the visible step fragment.
        if (requestCode == 101) {
            val fragment = supportFragmentManager.findFragmentById(
                R.id.frameLayout_onboardingActivity_container
            )
            fragment?.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Back closes the whole flow at any step.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        if (savedInstanceState == null) {
            supportFragmentManager.replaceFragment(
                R.id.frameLayout_onboardingActivity_container,
                fragments[0]
            )
        } else {
            // The FragmentManager restores the shown fragment as a new object, so it replaces the
            // list entry of the same class. Without this, indexOf would miss it and Next would
            // jump back to the first step.
            val restored = supportFragmentManager.findFragmentById(R.id.frameLayout_onboardingActivity_container)
            val restoredIndex = fragments.indexOfFirst { it.javaClass == restored?.javaClass }
            if (restored != null && restoredIndex >= 0) fragments[restoredIndex] = restored
        }
        (getCachedView(ResourceIds.button_next) as AppCompatButton).setOnClickListener { showNextFragment() }
    }

    /**
     * Dismissing on pause keeps the dialog from outliving the visible activity.
     */
    override fun onPause() {
        super.onPause()
        loader.dismissDialog()
    }

    /**
     * Memoises findViewById per id for this instance; a null result is stored but looked up again
     * next time because the check is on null.
     */
    fun getCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            viewCache[viewId] = view
        }
        return view
    }
}
