/*
 * Click handler that dismisses its bottom sheet first and then shares the stored Uri with its
 * title through shareImageOrText, using the context field rather than activityContext and passing
 * canResize through unchanged.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

class UriShareClickListener (
    private val dialog: BottomSheetDialog,
    private val context: Context,
    private val view: View,
    activityContext: Context,
    private val argument: Uri,
    private val title: String,
    private val canResize: Boolean
    ) : View.OnClickListener {
        override fun onClick(v: View) {
                    dialog.dismiss()
            shareImageOrText(context, "", argument, title,canResize)
            }
}
