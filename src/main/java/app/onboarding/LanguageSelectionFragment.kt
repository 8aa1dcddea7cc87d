/*
 * Shows a list of languages to pick from, built from three string arrays chosen by the device
 * country, and saves the pick into the session when Next is pressed. onViewCreated disables Next,
 * builds LanguageOption entries and hands them to LanguageAdapter. The adapter's callback records
 * the picked index and enables Next. The click handler writes the session and calls
 * SupportViewModel only when the picked code differs from the current language, then goes back.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.feed.adapter.LanguageAdapter
import app.model.LanguageOption
import app.res.id.ResourceIds
import app.viewmodel.SupportViewModel
import com.velvitix.android.R
import com.velvitix.android.utils_new.EmptyRecyclerView
import com.velvitix.android.utils_new.LocaleWrapper
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.getCountryCode

class    LanguageSelectionFragment : Fragment() {
    private val viewModel by lazy {
        ViewModelProvider(this).get(SupportViewModel::class.java)
    }
    /**
     * Position in languages of the row picked in the adapter; it stays -1 until the adapter
     * callback fires, and Next stays disabled until then, so the click handler only indexes with a
     * real pick.
     */
    private var selectedIndex=-1
     override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.fragment_language_selection, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val next = requireView().findViewById<AppCompatButton>(ResourceIds.button_next)
        next.isEnabled = false
        next.isSelected = false

        // Falls back to the non-Indian language set when the country is unknown
        val country = context?.let { it.getCountryCode() } ?: "out"

        val languages:ArrayList<LanguageOption> = ArrayList()
        // All three arrays are chosen by the same country test, so entry i of each one describes
        // the same language: display name, native name and code.
        val list=if (country.equals("IN",true))activity?.resources?.getStringArray(R.array.in_languages)
        else activity?.resources?.getStringArray(R.array.out_languages)
        val originalList=if (country.equals("IN",true))activity?.resources?.getStringArray(R.array.in_languages_org)
        else activity?.resources?.getStringArray(R.array.out_languages_org)
        val codeList=if (country.equals("IN",true))activity?.resources?.getStringArray(R.array.in_languages_code)
        else activity?.resources?.getStringArray(R.array.out_languages_code)
        // The display list sets the number of entries; if the code or native-name array is absent,
        // those fields become empty strings.
        list?.forEachIndexed { index, s ->
         languages.add(LanguageOption(s,codeList?.get(index) ?: "",originalList?.get(index) ?: "",
             false))
        }

        requireView().findViewById<EmptyRecyclerView>(ResourceIds.recyclerViewlanguageSettings).apply {
            layoutManager = LinearLayoutManager(context)
           // The callback receives the tapped row's position and is the only place that enables
           // Next.
           adapter= LanguageAdapter(this@LanguageSelectionFragment.context, languages,true) {
               selectedIndex=it
               next.isEnabled=true
               next.isSelected = true
           }
        }
        next.setOnClickListener {
            // Picking the language that is already active skips every session write and only
            // navigates back.
            if(languages[selectedIndex].langCode!=ServiceLocator.sessionComponent.language) {
                ServiceLocator.sessionComponent.language = languages[selectedIndex].langCode
                ServiceLocator.sessionComponent.isLanguageSelected = true
                ServiceLocator.sessionComponent.fetchSettings = true
                ServiceLocator.sessionComponent.fetchProfile = true
                context?.let {
                    // Applies the locale using the code that was just stored in the session.
                    LocaleWrapper().wrapWithLocale(it,  ServiceLocator.sessionComponent.language)
                }
                viewModel.syncLanguageChange()
            }
            // Runs whether or not the language changed, so Next always leaves this screen.
            activity?.onBackPressed()
        }

    }

}
