/*
 * Closes the share bottom sheet and hands the uri, share text and image flag to shareImageOrText.
 * It passes an empty package name, whereas the Messenger and WhatsApp share listeners pass a
 * target app's package.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

internal class ShareToDefaultAppClickListener(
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
        // Unlike the room action listeners, this one dismisses the sheet before the share call
        // rather than after it.
        dialog.dismiss()
        shareImageOrText(
            context,
            "",
            uri,
            shareText,
            isImage
        )
    }
}
