/*
 * Handles a tap on a share option: closes the bottom sheet, then passes uri, text and isImage to
 * shareImageOrText with the package com.facebook.orca.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

class ShareMessengerListener(private val dialog: BottomSheetDialog,private val context: Context,
private val view: View,activityContext: Context,
private val uri: Uri,
private val text: String,
private val isImage: Boolean) : View.OnClickListener{

    override fun onClick(v: View) {
        // The sheet is dismissed first, before the share call runs.
        dialog.dismiss()
       shareImageOrText(context,"com.facebook.orca",uri,text,isImage)
    }
}
