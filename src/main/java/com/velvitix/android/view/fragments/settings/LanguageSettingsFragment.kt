/*
 * Shows the selectable app languages and applies the user's choice. onViewCreated picks one of two
 * sets of parallel string arrays by country. It turns them into LanguageOption rows, each marked
 * selected when its code matches the session language, and hands them to LanguageAdapter. Picking
 * a different language updates session flags, rewraps the locale and asks SupportViewModel to sync
 * before leaving the screen.
 */
package com.velvitix.android.view.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.res.id.ResourceIds
import app.feed.adapter.LanguageAdapter
import app.model.LanguageOption
import app.viewmodel.SupportViewModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getCountryCode

class LanguageSettingsFragment : Fragment() {

    /**
     * Created lazily, so the ViewModel is first obtained when a language change is synced.
     */
    private val viewModel: SupportViewModel by lazy { ViewModelProvider(this).get(SupportViewModel::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_language_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppCompatImageView>(ResourceIds.imageView_languageSettings_back).setOnClickListener {
            activity?.onBackPressed()
        }
        // Without a context the code is "out". Like any code other than "IN", which is matched
        // case-insensitively, it selects the out_ arrays.
        val countryCode = context?.getCountryCode() ?: "out"
        var languages: Array<String>?
        var langOriginals: Array<String>?
        var langCodes: Array<String>?
        if (countryCode.equals("IN", ignoreCase = true)) {
            languages = activity?.resources?.getStringArray(R.array.in_languages)
            langOriginals = activity?.resources?.getStringArray(R.array.in_languages_org)
            langCodes = activity?.resources?.getStringArray(R.array.in_languages_code)
        } else {
            languages = activity?.resources?.getStringArray(R.array.out_languages)
            langOriginals = activity?.resources?.getStringArray(R.array.out_languages_org)
            langCodes = activity?.resources?.getStringArray(R.array.out_languages_code)
        }
        val list: ArrayList<LanguageOption> = arrayListOf()
        // The three arrays are read by the same index, so the code and original-name arrays must
        // be at least as long as the names array. If either of them is null, its field becomes an
        // empty string.
        languages?.forEachIndexed { index, it ->
            val code: String = langCodes?.get(index) ?: ""
            val org: String = langOriginals?.get(index) ?: ""
            list.add(
                LanguageOption(
                it,
                code,
                org,
                ServiceLocator.sessionComponent.language == code
            ))
        }
        view.findViewById<EmptyRecyclerView>(ResourceIds.recyclerViewlanguageSettings).layoutManager =
        LinearLayoutManager(context)
        view.findViewById<EmptyRecyclerView>(ResourceIds.recyclerViewlanguageSettings).adapter =
        LanguageAdapter(context, list, false) {
            // The callback receives the tapped row's index. Choosing the language already in the
            // session changes nothing, and the screen is closed in both cases.
            if (list[it].langCode != ServiceLocator.sessionComponent.language) {
                ServiceLocator.sessionComponent.language = list[it].langCode
                ServiceLocator.sessionComponent.fetchSettings = true
                ServiceLocator.sessionComponent.setBackStack(true)
                ServiceLocator.sessionComponent.fetchProfile = true
                context?.let { context -> LocaleWrapper().wrapWithLocale(context, ServiceLocator.sessionComponent.language) }
                viewModel.syncLanguageChange()
            }
            activity?.onBackPressed()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
