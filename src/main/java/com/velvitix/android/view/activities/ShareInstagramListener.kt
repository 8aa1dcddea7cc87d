/*
 * On click, closes the share sheet and then passes the uri, text and video flag to
 * shareImageOrText with Instagram's package name as the target app.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

internal class ShareInstagramListener(
    private val dialog: BottomSheetDialog,
    private val context: Context,
    private val view: View,
     context2: Context,
    private val uri: Uri,
    private val text: String,
    private val isVideo: Boolean,
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        // The package string picks the receiving app; the stored context is used, not the clicked
        // view.
        shareImageOrText(context, "com.instagram.android", uri, text, isVideo)
    }
}
