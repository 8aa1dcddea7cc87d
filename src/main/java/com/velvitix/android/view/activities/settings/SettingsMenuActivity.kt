/*
 * Hosts a single settings screen picked from a fragment class name that the session component
 * holds. onCreate applies the session language and inflates the layout. It then compares
 * settingsFragment with the class names of four fragments and swaps the matching one into the
 * container. A name that matches none of them leaves the container empty. Pressing back marks the
 * language as selected in the session and finishes, whichever screen was shown.
 */
package com.velvitix.android.view.activities.settings

import android.os.Bundle
import com.velvitix.android.R
import app.onboarding.LanguageSelectionFragment
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.replaceFragment
import com.velvitix.android.view.activities.BaseActivity
import com.velvitix.android.view.fragments.settings.DeleteAccountConfirmFrag
import com.velvitix.android.view.fragments.settings.HelpSupportFrag
import com.velvitix.android.view.fragments.settings.LanguageSettingsFragment

class SettingsMenuActivity : BaseActivity() {
    override fun onBackPressed() {
        // The flag is set on every back press, not only after the language screens.
        ServiceLocator.sessionComponent.isLanguageSelected = true
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleWrapper().wrapWithLocale(this, ServiceLocator.sessionComponent.language)

        setContentView(R.layout.activity_settings_menu)

        // Branches compare against Class.name, so the stored value must be the fully qualified
        // class name; a simple name or null falls through every branch.
        val targetFragment = ServiceLocator.sessionComponent.settingsFragment

        // Show the settings screen whose fragment class name was stored in the session
        when (targetFragment) {
            LanguageSettingsFragment::class.java.name -> {
                supportFragmentManager.replaceFragment(
                    R.id.settingsMenuActivity_frameLayout_container,
                    LanguageSettingsFragment()
                )

            }
            DeleteAccountConfirmFrag::class.java.name -> {
                supportFragmentManager.replaceFragment(
                    R.id.settingsMenuActivity_frameLayout_container,
                    DeleteAccountConfirmFrag()
                )
            }
            HelpSupportFrag::class.java.name -> {
                supportFragmentManager.replaceFragment(
                    R.id.settingsMenuActivity_frameLayout_container,
                    HelpSupportFrag()
                )
            }
            LanguageSelectionFragment::class.java.name -> {
                supportFragmentManager.replaceFragment(
                    R.id.settingsMenuActivity_frameLayout_container,
                    LanguageSelectionFragment()
                )
            }
        }
    }
}
