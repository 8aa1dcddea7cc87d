/*
 * On click, opens PlansAndSubscriptionActivity from the given activity and then dismisses the
 * dialog.
 */
package com.velvitix.android.view.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import com.velvitix.android.view.activities.coins_block.PlansAndSubscriptionActivity

internal class OpenPlansListener(private val dialog: Dialog, private val activity: Activity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The Activity is the Intent's context, so no FLAG_ACTIVITY_NEW_TASK is needed to start
        // the screen.
        activity.startActivity(Intent(activity, PlansAndSubscriptionActivity::class.java))
        dialog.dismiss()
    }
}
