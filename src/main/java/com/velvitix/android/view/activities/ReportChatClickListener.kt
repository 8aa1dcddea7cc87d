/*
 * Click handler that opens the report dialog titled with the report-chat string;
 * ReportMessageCallback receives the entered text and keeps this listener to reach the activity
 * later.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.velvitix.android.R
import com.velvitix.android.utils_new.showReportDialog

internal class ReportChatClickListener(val observer: ScheduleAudioVideoCallActivity.CallStateObserver) : View.OnClickListener {
        override fun onClick(v: View?) {
            val activity = observer.activity
            activity.showReportDialog(
                activity.getString(R.string.report_chat),
                ReportMessageCallback(this)
            )
        }
    }
