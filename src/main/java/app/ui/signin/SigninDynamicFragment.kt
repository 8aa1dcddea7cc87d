/*
 * Shows one sign-in page: a title and a background image taken from the fragment arguments, with
 * the image loaded by Glide. onViewCreated fills both views. onPause stops any animation on the
 * background image when the page leaves the foreground.
 */
package app.ui.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import app.res.id.ResourceIds
import com.bumptech.glide.Glide
import com.velvitix.android.R

class SigninDynamicFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_signin_dynamic_frag, container, false)
    }

    override fun onPause() {
        super.onPause()
        // The safe calls skip clearing when the view is already gone or has no such image.
        view?.findViewById<AppCompatImageView?>(ResourceIds.imageView_signindynamicfrag_background)?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val textView = requireView().findViewById<TextView>(ResourceIds.imageView_signindynamicfrag_text)
        val args = arguments

        // When the key is missing or there are no arguments, the title is set to null.
        textView.text = args?.getString("selected_title")
        // getInt gives 0 for a missing key, so actImg is null only when arguments is null, and the
        // image load runs whenever arguments exist.
        val actImg = args?.getInt("selected_image")
        if (actImg != null) {
            context?.let { context ->
                Glide.with(context)
                    .load(args?.getInt("selected_image") ?: R.drawable.bg_login_info_1)
                    .into(requireView().findViewById<AppCompatImageView?>(ResourceIds.imageView_signindynamicfrag_background))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
