/*
 * Copies the typed OTP into a companion-object field after every edit, so the value outlives this
 * fragment and is shared by every instance; the back icon finishes the host activity.
 */
package app.ui.auth

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velvitix.android.R
import kotlinx.android.synthetic.main.fragment_enter_otp.*

class OtpFragment : Fragment() {
    // Created on first access with the no-argument constructor, so it binds to the looper of the
    // thread that first touches it; onPause drops all its pending callbacks and messages.
    private val handler: Handler by lazy {
        Handler()
    }

    companion object {
        var otp: String? = null
    }


    private val otpWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            // Reads the EditText directly rather than the editable argument; an emptied field
            // stores an empty string, not null.
            otp = editText_enterOtpFrag_otp.text.toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enter_otp, container, false)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        editText_enterOtpFrag_otp.addTextChangedListener(otpWatcher)
        imageView_enterOtpFrag_back.setOnClickListener {
            activity?.finish()
        }
    }
}
