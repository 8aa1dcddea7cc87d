/*
 * Sets up a country code picker bound to the phone field and, on each edit, publishes the full
 * international number into a companion-object field shared across instances. The picker's default
 * country comes from getCountryCode, and the back icon finishes the host activity.
 */
package app.ui.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velvitix.android.R
import com.velvitix.android.utils_new.getCountryCode
import kotlinx.android.synthetic.main.fragment_enter_phone.*

class PhoneFragment : Fragment() {
    companion object {
        var phoneNumber: String? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enter_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        imageView_enterPhoneFrag_back.setOnClickListener {
            activity?.finish()
        }

        // An empty result falls back to "US". When the fragment has no context the comparison is
        // false, so countryCode ends up null.
        val countryCode = if (context?.getCountryCode() == "") {
            "US"
        } else {
            context?.getCountryCode()
        }
        countryCodePicker_enterPhoneFrag_countryCode.setDefaultCountryUsingNameCodeAndApply(countryCode)
        // Registering the field lets the picker build fullNumberWithPlus from the selected country
        // and the typed digits.
        countryCodePicker_enterPhoneFrag_countryCode.registerPhoneNumberTextView(editText_enterPhoneFrag_phone)
        editText_enterPhoneFrag_phone.addTextChangedListener(phoneWatcher)
    }

    private val phoneWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // For example, a picker value of "+1 202 555" is stored as "+1202555".
        override fun afterTextChanged(editable: Editable?) {
            // full number with country prefix, whitespace stripped
            phoneNumber = countryCodePicker_enterPhoneFrag_countryCode.fullNumberWithPlus.replace("\\s".toRegex(), "")
        }
    }
}
