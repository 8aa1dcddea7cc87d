/*
 * Lets the user report someone from the speaker sheet. A tap closes the sheet and opens a report
 * dialog, and the text entered there is sent with reportRoom while a loader shows. The reply is
 * shown in a toast; on success the activity leaves the room and then sends the report over stomp
 * with the block flag from the reply.
 */
package com.velvitix.android.view.activities

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import app.model.room.request.ReportRoomRequest
import app.room.response.ReportRoomResponse
import app.room.request.ReportStompRoomRequest
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showReportDialog

class ReportClickListener(val userDetails: GetUserDetailsResponse,val observer: SpeakerObserver):View.OnClickListener {

    override fun onClick(view: View?) {
        observer.dialog.dismiss()

        observer.activity.showReportDialog(observer.activity.getString(R.string.report_chat_user)) { reportText ->
            NewRoomActivity.loader(observer.activity).showDialog(false)

            // The request carries the reported user's type and id plus the current room id, each
            // null if unknown.
            NewRoomActivity.stompViewModel(observer.activity).reportRoom(
                ReportRoomRequest(
                    userDetails.data?.userType,
                    userDetails.data?.id,
                    ServiceLocator.sessionComponent.getRoomsData()?.roomId,
                    false,
                    reportText
                )
            ).observe(observer.activity,
                object : Observer<ApiResponse> {
                    override fun onChanged(apiResponse: ApiResponse?) {
                        // Dismissed first so the loader closes even when the reply is null.
                        NewRoomActivity.loader(observer.activity).dismissDialog()

                        apiResponse?.response?.let {
                            // Throws if the response is not a ReportRoomResponse.
                            val reportResponse: ReportRoomResponse = it as ReportRoomResponse
                            // Falls back to the text report when the server sends no message.
                            Toast.makeText(observer.activity, reportResponse.message ?: "report", Toast.LENGTH_SHORT).show()

                            if (reportResponse.isSuccess) {
                                observer.activity.leaveRoom()

                                NewRoomActivity.stompViewModel(observer.activity).sendStompRoomReport(
                                    ReportStompRoomRequest(
                                        userDetails.data?.id,
                                        ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                                        ServiceLocator.sessionComponent.getRoomsData()?.roomId,
                                        reportResponse.isBlock,
                                        reportText
                                    )
                                )
                            }
                        }
                    }
                }
            )
        }
        // This runs as soon as showReportDialog returns, before any report text is entered.
        observer.dialog.dismiss()

    }

}
