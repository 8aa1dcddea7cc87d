/*
 * Looks up speaker data in the stomp view model for the signed-in user and, when found, applies
 * the action visibility to the sheet on the UI thread.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.velvitix.android.utils_new.ServiceLocator

suspend fun speakerActions(
    dialog:BottomSheetDialog,
    view: View,
    activity :NewRoomActivity,
    isHostUser: Boolean,
    isAdminUser: Boolean,
    userId: String

) {

    val stompViewModel = NewRoomActivity.stompViewModel(activity)

    val user = ServiceLocator.sessionComponent.onboardingData?.userData?.id ?: ""
    // A null result leaves the sheet unchanged.
    stompViewModel.fetchSpeaker(user)?.also {
        activity.runOnUiThread(SpeakerActionsRunnable(it,dialog))


    }
}
