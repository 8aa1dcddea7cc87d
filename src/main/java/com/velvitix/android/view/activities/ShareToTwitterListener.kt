/*
 * Passes the URI, the text and the image flag to shareImageOrText together with the Twitter app's
 * package name.
 */
package com.velvitix.android.view.activities

import android.content.Context
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.shareImageOrText

class ShareToTwitterListener(
	private val dialog: BottomSheetDialog,
	private val context: Context,
	private val anchorView: View,
	context2: Context,
	private val uri: Uri,
	private val text: String,
	private val isImageShare: Boolean
) : View.OnClickListener {
	override fun onClick(view: View?) {
		// The sheet is closed before sharing begins, so it stays closed even if the share call
		// fails.
		dialog.dismiss()
		shareImageOrText(
			context, "com.twitter.android",
			uri,
			text,
			isImageShare
		)
	}
}
