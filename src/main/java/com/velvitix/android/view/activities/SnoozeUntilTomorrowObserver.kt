/*
 * Watches the snooze request's API response. On success it stores in the session a snooze end time
 * one day after the moment the response arrives.
 */
package com.velvitix.android.view.activities

import androidx.lifecycle.Observer
import com.velvitix.android.data.remote.follow.CommonResponse
import com.velvitix.android.network.ApiResponse
import com.velvitix.android.utils_new.ServiceLocator

internal object SnoozeUntilTomorrowObserver : Observer<ApiResponse> {
    override fun onChanged(response: ApiResponse) {
        // A null body leaves snoozeUntil unchanged. A body that is not a CommonResponse fails this
        // cast with ClassCastException.
        response.response?.let {
            if ((it as CommonResponse).isSuccess) {
                // 1000 × 60 × 60 × 24 = 86,400,000 ms, which is 24 hours and fits in an Int.
                val millis = 1000 * 60 * 60 * 24
                // This is epoch milliseconds. For example, a current time of 1,000,000 gives
                // 86,401,000,000.
                val snoozeUntil = System.currentTimeMillis() + millis
                val sharedViewModel = ServiceLocator.sessionComponent
                sharedViewModel.snoozeUntil = snoozeUntil
            }
        }
    }
}
