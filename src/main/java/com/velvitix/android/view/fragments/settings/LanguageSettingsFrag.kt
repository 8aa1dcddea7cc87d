/*
 * Shows a language picker. The view fills a list with three fixed name and code pairs from string
 * resources, then gives them to an adapter whose click callback receives the row position. Picking
 * a code that differs from the stored one saves it in the session and raises the back stack,
 * profile sync and settings fetch flags. It then reapplies the locale and clears cached data
 * through the view model. Every pick then goes back.
 */
package com.velvitix.android.view.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.velvitix.android.R
import com.velvitix.android.Adapters.RecyclerAdapter.LanguageAdapter
import com.velvitix.android.DataModels.Language
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.Utils.sessionManager
import com.velvitix.android.viewModel.SettingsViewModel

import java.util.ArrayList

class LanguageSettingsFrag : Fragment() {

    /**
     * Created on first access, so the view model is only built when a language change reaches the
     * cache clearing call.
     */
    private val settingsViewModel by lazy { ViewModelProvider(this)[SettingsViewModel::class.java] }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_language_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<ImageView>(R.id.imageView_languageSettings_back).setOnClickListener {
            activity?.onBackPressed()
        }

        // The order of these entries sets the row order, and the callback indexes this same list
        // by position, so rows and codes stay aligned.
        val langs = ArrayList<Language>()
        langs.add(Language(resources.getString(R.string.english), resources.getString(R.string.english_code)))
        langs.add(Language(resources.getString(R.string.vietnamese), resources.getString(R.string.vietnamese_code)))
        langs.add(Language(resources.getString(R.string.spanish), resources.getString(R.string.spanish_code)))

        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerViewlanguageSettings).layoutManager =
            LinearLayoutManager(context)

        requireView().findViewById<EmptyRecyclerView>(R.id.recyclerViewlanguageSettings).adapter =
            LanguageAdapter(context, langs) { pos ->

                if(langs[pos].lang_code != sessionManager.getLanguage_code()) {

                    // Reached only when the chosen code differs, so picking the current language
                    // again goes back without setting flags or clearing caches.
                    sessionManager.setLanguage_code(langs[pos].lang_code)
                    sessionManager.setBack_stack(true)
                    sessionManager.setSyncProfile(true)
                    sessionManager.setFetchSettings(true)

                    context?.apply { LocaleWrapper().wrapWithLocale(this, sessionManager.getLanguage_code()) }
                    settingsViewModel.deleteCacheDataOnLanguageChange()
                }

                // Runs whether or not the language changed.
                activity?.onBackPressed()

            }

    }

}
