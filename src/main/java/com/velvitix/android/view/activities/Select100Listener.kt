/*
 * Price handler for the 100-coin option: a click records 100 in the shared IntRef and selects the
 * 100 button while deselecting the 200, 500 and 1000 buttons, so the sheet shows one choice.
 */
package com.velvitix.android.view.activities

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.R
import kotlin.jvm.internal.Ref

internal class Select100Listener(
    private val dialog: BottomSheetDialog,
    private val view: View,
    private val selectedPrice: Ref.IntRef,
    private val activity: NewRoomActivity,
    userId: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Later code reading the same IntRef, for example at confirm time, gets 100.
        selectedPrice.element = 100
        // findViewById searches the dialog's content; the !! makes a missing id crash with
        // NullPointerException.
        val constraintLayoutAbc = dialog.findViewById<ConstraintLayout>(R.id.layout_btn_100)!!
        // Only this layout is set true; the three below are cleared.
        constraintLayoutAbc.isSelected = true

        val constraintLayout = dialog.findViewById<ConstraintLayout>(R.id.layout_btn_200)!!
        constraintLayout.isSelected = false

        val constraintLayout1 = dialog.findViewById<ConstraintLayout>(R.id.layout_btn_500)!!
        constraintLayout1.isSelected = false

        val constraintLayout2 = dialog.findViewById<ConstraintLayout>(R.id.layout_btn_1000)!!
        constraintLayout2.isSelected = false
    }
}
