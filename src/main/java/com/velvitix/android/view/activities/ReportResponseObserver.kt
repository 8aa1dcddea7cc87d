/*
 * Handles the LiveData result of a report request. A successful response logs an analytics event,
 * shows the server message and ends the call with reason REPORT; an error shows its message
 * instead. The activity is reached through the callback and its click listener.
 */
package com.velvitix.android.view.activities

import android.widget.Toast
import androidx.lifecycle.Observer
import app.audio.response.AudioReportResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator

internal class ReportResponseObserver(
        private val reportMessageCallback: ReportMessageCallback,
        reportUserMessage: String
) : Observer<ApiResponse?> {
    override fun onChanged(apiResponse: ApiResponse?) {
        apiResponse?.response?.let {
            // The cast assumes the payload is an AudioReportResponse; an unsuccessful response
            // leaves the call running and shows no toast.
            val audioReportResponse = it as AudioReportResponse
            if (audioReportResponse.success) {
                ServiceLocator.appComponent.logEvent("stomp_schedule_audio_report", null)
                Toast.makeText(reportMessageCallback.reportChatClickListener.observer.activity, audioReportResponse.message, Toast.LENGTH_LONG).show()
                reportMessageCallback.reportChatClickListener.observer.activity.endCall(ScheduleAudioVideoCallActivity.CallHangUpReason.REPORT)
            }
        }

        apiResponse?.error?.let {
            Toast.makeText(reportMessageCallback.reportChatClickListener.observer.activity, it.message ?: "Something went Wrong", Toast.LENGTH_LONG).show()
        }
    }
}
