/*
 * Reports the user shown in the speaker sheet. A tap closes the sheet and opens a report dialog.
 * The text entered there is sent as a room report request while a loading dialog shows, and the
 * reply is observed on the activity. The reply's message is shown as a toast. Only a successful
 * report shows the thanks dialog and sends an acknowledgement carrying the reply's block flag.
 */
package com.velvitix.android.view.activities

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import app.model.room.request.ReportRoomRequest
import app.room.request.ReportStompRoomRequest
import app.room.response.ReportRoomResponse
import com.velvitix.android.R
import com.velvitix.android.data.remote.UserDetails.GetUserDetailsResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator
import com.velvitix.android.utils_new.showReportDialog

internal class RoomReportClickListener(
    private val userDetails: GetUserDetailsResponse,
    private val observer: UserDetailsObserver,
) : View.OnClickListener {

    override fun onClick(view: View) {
        observer.dialog.dismiss()

        val activity = observer.activity
        activity.showReportDialog(activity.getString(R.string.report_chat_user)) { message ->
            RoomActivity.getLoadingHelperFor(activity).showDialog(false)
            RoomActivity.getRoomViewModelFor(activity)
                .reportRoom(
                    ReportRoomRequest(
                        reportUserType = userDetails.data?.userType,
                        reportUserId = userDetails.data?.id,
                        roomId = ServiceLocator.sessionComponent.getRoomsData()?.roomId,
                        isRoomReport = false,
                        reportText = message,
                    )
                ).observe(activity, object : Observer<ApiResponse> {
                    override fun onChanged(t: ApiResponse?) {
                        // Dismissed first, so the loading dialog closes even when the reply has no
                        // ReportRoomResponse and the method returns early.
                        RoomActivity.getLoadingHelperFor(activity).dismissDialog()
                        val response = t?.response as ReportRoomResponse? ?: return

                        Toast.makeText(
                            activity,
                            response.message ?: "report",
                            Toast.LENGTH_SHORT
                        ).show()


                        if (response.isSuccess) {
                            RoomActivity.showThanksReportingDialogFor(activity)

                            // The acknowledgement reuses the typed message and takes isBlock from
                            // the server reply, not from local state.
                            RoomActivity.getRoomViewModelFor(activity)
                                .sendReportAcknowledgement(
                                    ReportStompRoomRequest(
                                        reportUserId = userDetails.data?.id,
                                        userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id,
                                        roomId = ServiceLocator.sessionComponent.getRoomsData()?.roomId,
                                        isBlock = response.isBlock,
                                        reportText = message,
                                    )
                                )
                        }
                    }
                })
        }

        observer.dialog.dismiss()
    }
}
