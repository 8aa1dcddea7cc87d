/*
 * Turns the message typed in the report dialog into an AudioReportRequest built from session and
 * call data, shows a reporting toast, and sends it through the activity's callViewModel.
 * ReportResponseObserver handles the reply and reaches the activity back through this callback's
 * listener.
 */
package com.velvitix.android.view.activities

import android.widget.Toast
import com.velvitix.android.R
import app.audio.request.AudioReportRequest
import com.velvitix.android.utils_new.ServiceLocator

internal class ReportMessageCallback(
        val reportChatClickListener: ReportChatClickListener
) : (String) -> Unit {
    override fun invoke(message: String) = sendReport(message)

    fun sendReport(reportUserMessage: String) {
        val userId = ServiceLocator.sessionComponent.userData?.userDetails?.playerId ?: return

        val matchId = ServiceLocator.sessionComponent.callData?.matchId
        val toUserId = ServiceLocator.sessionComponent.callData?.userId

        // A missing player id, match id or peer user id ends here silently, with no request and no
        // toast.
        if (matchId == null || toUserId == null) return
        val request = AudioReportRequest(matchId, userId, toUserId, reportUserMessage)
        val activity = reportChatClickListener.observer.activity
        Toast.makeText(activity, activity.getString(R.string.reporting), Toast.LENGTH_SHORT).show()
        activity.callViewModel.sendAudioCallReport(request).observe(
            activity, ReportResponseObserver(this, reportUserMessage)
        )
    }
}
