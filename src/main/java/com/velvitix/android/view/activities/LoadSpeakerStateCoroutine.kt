/*
 * Suspending helper that decides which speaker actions a bottom sheet shows for the current
 * session user. It looks the user up with fetchSpeaker, and only when a speaker comes back does it
 * load the speaker list and reveal the action layout on the UI thread. Admins also get the
 * kick-out button when that list is non-empty. Either branch adds the chat-request button when the
 * app-version flag showChatTab is true, and views are only made visible here, never hidden.
 */
package com.velvitix.android.view.activities

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator

suspend fun loadSpeakerState(dialog: BottomSheetDialog,
                             view: View,
                             activity: NewRoomActivity,
                             isEnabled: Boolean,
                             isVisible: Boolean,
                             argument: String) {
   val viewModel = NewRoomActivity.stompViewModel(activity)
    // With no onboarding user the id is empty, and a null fetchSpeaker result leaves the sheet
    // untouched.
    val userId = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: ""
    var speaker = viewModel.fetchSpeaker(userId)
    if (speaker!= null) {
        val audienceList = viewModel.loadSpeakers()
        // Admins of a non-empty room also get the kick-out action
        if (audienceList.isNotEmpty() && speaker.isAdmin) {
            // View changes are posted with runOnUiThread because this suspend function may resume
            // off the main thread; each !! lookup throws if the dialog's layout lacks that id.
            activity.runOnUiThread {
                var layout_speakerAction =
                    dialog.findViewById<LinearLayout>(R.id.layout_speakerAction)
                layout_speakerAction!!.visibility = View.VISIBLE
                var kickOutSpeaker =
                    dialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_kickOut)
                kickOutSpeaker!!.visibility = View.VISIBLE

                    if (ServiceLocator.sessionComponent.checkAppVersion
                            ?.showChatTab==true) {
                        var send_chat_request =
                            dialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)
                        send_chat_request!!.visibility = View.VISIBLE
                    }
                }
            }
           else{
               activity.runOnUiThread {
                   var layout_speakerAction =
                       dialog.findViewById<LinearLayout>(R.id.layout_speakerAction)
                   layout_speakerAction!!.visibility = View.VISIBLE
                   // A null checkAppVersion or showChatTab does not equal true, so the
                   // chat-request button keeps its layout default.
                   if (ServiceLocator.sessionComponent.checkAppVersion
                           ?.showChatTab==true) {
                       var send_chat_request =
                           dialog.findViewById<AppCompatButton>(R.id.bt_speakerAction_send_chat_request)
                       send_chat_request!!.visibility = View.VISIBLE
                   }
               }
            }
        }
    }
