/*
 * On click, dismisses the share sheet, then calls shareImageOrText with Twitter's package name,
 * the uri, the share text and a boolean flag.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

internal class ShareTwitterListener(
    private val dialog: BottomSheetDialog,
    private val context: Context,
    private val view: View,
    context1: Context,
    private val uri: Uri,
    private val shareText: String,
    private val isForText: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        // isForText goes in the final boolean position, the same slot the Instagram listener fills
        // with isVideo.
        shareImageOrText(context, "com.twitter.android", uri, shareText, isForText)
    }
}
