/*
 * Closes the share bottom sheet and hands the uri, share text and image flag to shareImageOrText
 * with the package name com.facebook.orca. The package name is the only argument that differs from
 * the default-app share listener.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

internal class ShareToMessengerClickListener(
    private val dialog: BottomSheetDialog,
    private val context: Context,
    private val view: View,
    private val activity: Context,
    private val uri: Uri,
    private val shareText: String,
    private val isImage: Boolean
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        shareImageOrText(
            context,
            "com.facebook.orca",
            uri,
            shareText,
            isImage
        )
    }
}
