package com.velvitix.android.view.fragments.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.velvitix.android.R

/**
 * Shows a sign-in page with a title and an animated background image.
 */

class SigninDynamicFrag : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_signin_dynamic_frag, container, false)
    }

    /**
     * With no arguments, Glide loads login_image_one through the fallback. A missing
     * SELECTED_IMAGE key gives getInt 0, not null, so the fallback is not used and 0 is loaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //set the text of the dynamic fragment.
        requireView().findViewById<TextView>(R.id.imageView_signindynamicfrag_text).text =
            arguments?.getString(SELECTED_TITLE)

        //Only load the background when it is not the first login image.
        if (arguments == null || arguments?.getInt(SELECTED_IMAGE) != R.drawable.login_image_one) {
            //load the image
            context?.let { con ->
                Glide.with(con)
                    .load(arguments?.getInt(SELECTED_IMAGE) ?: R.drawable.login_image_one)
                    .into(requireView().findViewById(R.id.imageView_signindynamicfrag_background))
            }
        }
        animateView()
    }

    override fun onResume() {
        super.onResume()
        // onPause clears the animation, so a fresh zoom-in is set here to restart it on return.
        animateView()
    }

    override fun onPause() {
        // Stops the zoom while the page is not in the foreground; onResume sets it again.
        super.onPause()
        //clear animation of background image.
        requireView().findViewById<ImageView>(R.id.imageView_signindynamicfrag_background)
            ?.clearAnimation()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The context check skips animation when this hint arrives before the fragment is
        // attached.
        if (isVisibleToUser && context != null && view != null) {
            //To enable the zoom-in animation after swiping
            animateView()
        }
    }

    companion object {
        const val SELECTED_TITLE = "selected_title"
        const val SELECTED_IMAGE = "selected_image"
    }

    //zoom-in the image.
    private fun animateView() {
        // A new Animation is built on each call, replacing any one already set on the image.
        val zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
        //animation for current fragment
        zoomIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {

            }


            override fun onAnimationStart(p0: Animation?) {

            }
        })

        //applying the animation on selected fragment.
        requireView().findViewById<ImageView>(R.id.imageView_signindynamicfrag_background)
            ?.animation = zoomIn
    }
}
