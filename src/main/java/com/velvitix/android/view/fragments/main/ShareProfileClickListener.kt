/*
 * Click listener that opens the share profile screen through the navigation controller.
 */
package com.velvitix.android.view.fragments.main

import android.view.View
import androidx.navigation.Navigation
import com.velvitix.android.R

internal class ShareProfileClickListener(private val anchor: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The controller is found from the anchor view; the clicked view is ignored.
        Navigation.findNavController(anchor)
            .navigate(R.id.action_anonMessageFrag_to_shareProfileFrag)
    }
}
