/*
 * A screen that shows the signed-in user's profile picture and offers three actions: go back, copy
 * a share text to the clipboard, or open a share bottom sheet. Both share actions send the same
 * string resource, and the bottom sheet gets Uri.EMPTY as its link. The picture comes from the
 * session component in ServiceLocator. If any step of that chain is null, null is passed on as the
 * image source. Copying confirms with a snackbar on the parent container.
 */
package com.velvitix.android.view.fragments.anonMessage

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.loadCircularImage
import com.velvitix.android.utils_new.showShareBottomSheet
import com.velvitix.android.utils_new.showSnackbar

class ShareProfileFrag : Fragment() {



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_share_profile, container, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView is valid here because onCreateView has already returned a view. The back
        // arrow does nothing once the fragment has no activity.
        requireView().findViewById<AppCompatImageView>(R.id.imageView_shareProfileFrag_back)
            .setOnClickListener { activity?.onBackPressed() }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_shareProfileFrg_copyLink)
            .setOnClickListener { copyProfileLink(getString(R.string.share_feed)) }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_shareProfileFrg_moreoptions)
            .setOnClickListener {
                activity?.let { activity ->
                    showShareBottomSheet(activity, context!!,
                        Uri.EMPTY, getString(R.string.share_feed))
                }
            }

         // Binding Glide to the fragment ties the request to the fragment's lifecycle.
         val glide = Glide.with(this)
        glide.loadCircularImage(
            requireView().findViewById<AppCompatImageView>(R.id.imageView_shareProfileFrag_profileImage),
            ServiceLocator.sessionComponent.userData?.userDetails?.profilePic,
            null, null)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun copyProfileLink(link: String) {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("share profile", link)
        // Replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(clip)
        val message = getString(R.string.share_profile_link_copied)
        // The snackbar attaches to the fragment's parent container, so it shows inside this
        // screen.
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_shareProfileFrag_parentContainer)
            .showSnackbar(message, Snackbar.LENGTH_SHORT)
    }

}
