/*
 * Follows the same flow as the other share listener but targets a different package: a tap
 * dismisses the bottom sheet and hands the uri, text and image flag to shareImageOrText.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

class ShareWhatsAppListener(private val dialog: BottomSheetDialog,private val context: Context,
private val view: View,activityContext: Context,
private val uri: Uri,
private val text: String,
private val isImage: Boolean) : View.OnClickListener{

    override fun onClick(v: View) {
        dialog.dismiss()
        shareImageOrText(context,"com.whatsapp",uri,text,isImage)
    }
}
