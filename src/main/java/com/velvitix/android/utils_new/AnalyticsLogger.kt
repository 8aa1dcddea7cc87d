package com.velvitix.android.utils_new

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Custom analytics logger that logs the firebase events
 */
class AnalyticsLogger(context: Context) {

    /**
     * [analytics] The firebase analytics implementation
     */
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Log an event
     *
     * @param eventName the event name used for logging
     * @param params the event parameters used for logging
     */
    fun logEvent(eventName: String, params: Bundle?) {
        /**
         * log the event to firebase analytics
         */
        analytics.logEvent(eventName, params)
    }

}
