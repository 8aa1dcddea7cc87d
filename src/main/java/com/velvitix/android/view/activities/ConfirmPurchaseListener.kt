/*
 * Confirms a coin gift: on click it hands the currently chosen price to the activity's final gift
 * dialog, then closes the bottom sheet.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

internal class ConfirmPurchaseListener(
    private val dialog: BottomSheetDialog,
    private val view: View,
    private val selectedPrice: Ref.IntRef,
    private val activity: NewRoomActivity,
    private val userId: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The IntRef is read at click time, so a Select listener holding the same IntRef that ran
        // earlier decides the price (500 after Select500Listener). A null userId becomes an empty
        // string.
        activity.showFinalGiftCoinsDialog(userId ?: "", selectedPrice.element)
        dialog.dismiss()
    }
}
