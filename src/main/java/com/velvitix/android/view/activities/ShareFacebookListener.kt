/*
 * Closes the share bottom sheet on tap, then passes the stored uri, text and media flag to
 * shareImageOrText with a fixed target package name so the share opens in that app.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

internal class ShareFacebookListener(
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
        shareImageOrText(context, "com.facebook.katana", uri, text, isVideo)
    }
}
