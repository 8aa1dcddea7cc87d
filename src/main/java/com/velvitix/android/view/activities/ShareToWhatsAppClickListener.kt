/*
 * Closes the share bottom sheet and calls shareImageOrText with the package name com.whatsapp and
 * the stored uri, text and image flag. The sheet is dismissed first, before the share call runs.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

internal class ShareToWhatsAppClickListener(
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
        shareImageOrText(context, "com.whatsapp", uri, shareText, isImage)
    }
}
